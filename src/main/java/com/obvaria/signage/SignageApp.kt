package com.obvaria.signage

import android.app.Application
import app.signage3.SignageService
import com.google.common.base.Supplier
import com.google.common.base.Suppliers

class SignageApp : Application() {
    /** The one app-state object, created on first use. */
    val appController: Supplier<SignageService> = Suppliers.memoize { SignageService(this) }
}
