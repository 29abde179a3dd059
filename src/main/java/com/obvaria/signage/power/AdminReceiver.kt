package com.obvaria.signage.power

import android.app.admin.DeviceAdminReceiver

/** The device-admin component; as device owner the app may lock the device, reboot it and install updates silently. */
class AdminReceiver : DeviceAdminReceiver()
