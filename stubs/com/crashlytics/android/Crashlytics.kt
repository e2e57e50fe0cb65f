// Stand-in for Crashlytics (the Fabric kit): no crash reports are sent here.
package com.crashlytics.android

import io.fabric.sdk.android.Kit

class Crashlytics : Kit()
