// Stand-in for androidx ProfileInstaller's ProfileInstallReceiver; SignageBridge reports its result code on it.
package androidx.profileinstaller;

import android.content.BroadcastReceiver;

public abstract class ProfileInstallReceiver extends BroadcastReceiver {
}
