/*
 * Wraps a Manifest so that invoking the job stores it through service.storeManifest.
 */
package app.signage3

import app.signage2.Manifest

internal class ReportJob(private val service: SignageService, private val job: Manifest) {
    suspend operator fun invoke() = service.storeManifest(job)
}
