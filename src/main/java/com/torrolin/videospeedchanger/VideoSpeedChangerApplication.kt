/*
 * Sets up app-wide state on start: analytics user properties, a first-run marker file, a one-time
 * old-user flag in preferences, and a BillingManager whose four background tasks are launched
 * once. onCreate skips everything after the preferences setup in the process named packageName
 * plus ":fastSlowProcess". The billingClient, premiumStore and billingReady values feed the plan
 * checks and isBillingReady, and notifyListeners pushes their results to every registered
 * BillingStateListener. While billingClient is null, as before onCreate or in the extra process,
 * every plan check returns false.
 */
package com.torrolin.videospeedchanger

import analytics.AnalyticsHelper
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Process
import android.util.Log
import billing.BillingManager
import billing.BillingObserveTask
import billing.BillingRefreshTask
import billing.BillingStartTask
import billing.BillingSyncTask
import billing.PlanType
import callbacks.ApplicationCallback
import callbacks.BillingStateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import installtime.InstallTimeHelper
import keys.PreferenceKeys
import prefs.PreferencesHelper
import scope.AppScope
import store.PremiumStore
import tasks.TaskLauncher
import java.io.File
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

class VideoSpeedChangerApplication : android.app.Application() {

    companion object {
        @JvmField
        val appOpenLogged = AtomicBoolean(false)
    }

    var billingClient: BillingManager? = null
    @JvmField
    var userPrefs: PreferencesHelper? = null
    var remoteConfig: FirebaseRemoteConfig? = null
    var appScope: AppScope? = null

    /**
     * Volatile so a store set on one thread is seen by isBillingReady and notifyListeners on
     * another.
     */
    @Volatile
    @JvmField
    var premiumStore: PremiumStore? = null
    var configured: Boolean = false

    @Volatile
    var billingReady: Boolean = false
    @JvmField
    val listeners = CopyOnWriteArraySet<BillingStateListener>()
    val mainHandler = Handler(Looper.getMainLooper())

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
    }


    /** Convenience: current user is on the free plan. */
    fun isFreeUser(): Boolean = billingClient?.planType == PlanType.FREE

    /** Convenience: current user is on a paid plan. */
    fun isPaidUser(): Boolean = billingClient?.planType == PlanType.PAID


    /**
     * Convenience: free user, the offer exists, the install time is recorded and time remains.
     */
    fun isFreeTrialEligible(): Boolean {
        // The checks short-circuit left to right, so findOffer is not called for paid users, and
        // the remaining trial time is read only once install_time exists.
        return isFreeUser() &&
            billingClient?.findOffer(
                getString(R.string.product_id_premium),
                getString(R.string.base_plan_id_a_month_with_trial),
                getString(R.string.offer_id_trial)
            ) != null &&
            getSharedPreferences("install_time_pref", MODE_PRIVATE).contains("install_time") &&
            InstallTimeHelper.remainingTrialTime(this) > 0L
    }

    fun isBillingReady(): Boolean {
        val client = billingClient
        // Requires the free plan, not just a client: a paid user gets false even when premiumStore
        // is set and billingReady is true.
        return client != null && client.planType == PlanType.FREE && premiumStore != null && billingReady
    }

    fun notifyListeners() {
        // The three values are computed once before the loop, so every listener receives the same
        // snapshot even if state changes during dispatch.
        val isFreeUser = isFreeUser()
        val hasPremiumStore = premiumStore != null
        val isBillingReady = isBillingReady()
        for (l in listeners) l.onBillingStateChanged(isFreeUser, hasPremiumStore, isBillingReady)
    }
    override fun onCreate() {
        super.onCreate()
        userPrefs = PreferencesHelper(applicationContext, 3)
        // getProcessName exists only from API 28; below that processName is null and the fallback
        // below runs.
        val processName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) Application.getProcessName() else null

        // Alternative for older versions or if Application.getProcessName() returns null
        val finalProcessName = processName ?: run {
            // Matches this pid among the running app processes; if the service or a match is
            // missing, the name stays null, does not equal the extra process name, and setup
            // continues.
            val activityManager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager?
            activityManager?.let { manager ->
                manager.runningAppProcesses
                    .firstOrNull { it.pid == Process.myPid() }
                    ?.processName
            }
        }

        // userPrefs is already assigned above, so it is set even in the extra process.
        if (packageName + ":fastSlowProcess" == finalProcessName) {
            return // Nothing to set up in the extra process
        }

        // Clear the premium status property and mark its cached value as set
        synchronized(AnalyticsHelper::class.java) {
            // Holding the class lock keeps the property reset and the cache update together for
            // any code that locks the same class.
            AnalyticsHelper.setUserProperty(this, "premium_status", null)
            val cachedStatus = AnalyticsHelper.premiumStatusCache
            cachedStatus.value = null
            cachedStatus.isSet = true
        }

        // With no marker the stage is "new" and the file is created; with a marker it is
        // "returning". A failed create still reports "new" and leaves the next launch to try
        // again, while a null directory or any other exception yields null and no property is set.
        val lifecycleStage: String? = try {
            val dir = noBackupFilesDir // app-private, not counted in Auto Backup
            if (dir != null) {
                val marker = File(dir, "analytics_lifecycle_seen")
                val existedBefore = marker.isFile
                if (!existedBefore) {
                    try {
                        val parent = marker.parentFile
                        if (parent != null && !parent.exists()) parent.mkdirs()
                        marker.createNewFile()
                    } catch (_: Exception) { /* ignore write errors */ }
                }
                if (existedBefore) "returning" else "new"
            } else null
        } catch (_: Exception) { null }

        if ("new" == lifecycleStage || "returning" == lifecycleStage) {
            AnalyticsHelper.setUserProperty(this, "user_lifecycle_stage", lifecycleStage)
        }
        if (appOpenLogged.compareAndSet(false, true)) {
            AnalyticsHelper.logEvent(this, "app_opened",  null )
        }

        // Installs from before the cutoff date count as old users
        if (!(userPrefs!!.preferences as SharedPreferences).contains(PreferenceKeys.keyName(11))) {
            try {
                val packageInfo = packageManager.getPackageInfo(packageName, 0)

                val cutoffCalendar = Calendar.getInstance()
                cutoffCalendar.set(2025, Calendar.AUGUST, 28, 0, 0, 0) // Aug 28, 2025
                // Setting the date fields leaves the current time's milliseconds in place, so they
                // are zeroed here.
                cutoffCalendar.set(Calendar.MILLISECOND, 0)
                val cutoffDate = cutoffCalendar.time

                // Only an install strictly before the cutoff, in the device's default time zone,
                // counts as old; one at the exact cutoff instant is new.
                val isOldUser = packageInfo.firstInstallTime < cutoffDate.time

                val key = PreferenceKeys.keyName(11)
                val editor = userPrefs!!.editor as SharedPreferences.Editor
                editor.putBoolean(key, isOldUser)
                editor.apply()
            } catch (e: Exception) {
                Log.e("UserType", "Error checking user type", e)
            }
        }
        // Product, base plan and offer ids and the public key come from string resources and are
        // passed to BillingManager in this order.
        val monthlyProductId = getString(2131886535)
        val yearlyProductId = getString(2131886536)
        val modernProductId = getString(R.string.product_id_premium)
        val yearlyBasePlanId = getString(R.string.base_plan_id_a_month_with_trial)
        val weeklyBasePlanId = getString(2131886128)
        val freeOfferId = getString(2131886454)
        val introOfferId = getString(R.string.offer_id_trial)
        val publicKey = getString(2131886127)
        val mainProcessListener = ApplicationCallback(this, 2)
        val client = BillingManager(
            applicationContext,
            monthlyProductId,
            yearlyProductId,
            modernProductId,
            yearlyBasePlanId,
            weeklyBasePlanId,
            freeOfferId,
            introOfferId,
            publicKey,
            mainProcessListener
        )
        billingClient = client

        // Launch the billing jobs only once
        if (!client.started) {
            // started is set before launching, so a later pass with the same client does not start
            // the four tasks twice; each task runs in client.scope.
            client.started = true
            TaskLauncher.launch(client.scope, null, BillingStartTask(client, null), 3)
            TaskLauncher.launch(client.scope, null, BillingSyncTask(client, null), 3)
            TaskLauncher.launch(client.scope, null, BillingRefreshTask(client, null), 3)
            TaskLauncher.launch(client.scope, null, BillingObserveTask(client, null), 3)
        }
    }


}
