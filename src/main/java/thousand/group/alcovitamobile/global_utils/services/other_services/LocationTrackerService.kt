/*
 * Background job that reads the device's last known location and reports it by local broadcast.
 * Work is queued through startJob, and onHandleWork hands a runnable to ExecHelper. That runnable
 * calls getLocation, which checks the GPS and network providers, registers this service for
 * updates and stores a cached fix in the location field. The runnable then broadcasts the
 * coordinates as a Pair or sends an error action. onDestroy unregisters the listener through
 * stopUsingGPS.
 */
package thousand.group.alcovitamobile.global_utils.services.other_services

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

import androidx.core.app.JobIntentService
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import java.io.Serializable

import thousand.group.alcovitamobile.global.helpers.ExecHelper

class LocationTrackerService : JobIntentService(), LocationListener
{
    // These flags are rewritten on each getLocation call, and canGetLocation is true when either
    // provider is enabled.
    private var isGPSEnabled = false            // flag for GPS status
    private var isNetworkEnabled = false        // flag for network status
    private var canGetLocation = false          // flag for whether a location can be obtained
    // Holds only the value returned by getLastKnownLocation, because onLocationChanged ignores
    // live fixes; once set, getLocationParams stops querying providers.
    private var location: Location? = null      // location
    // Cached coordinates that keep their last value, or 0.0 before any fix, when location is null.
    private var lat: Double = 0.0               // latitude
    private var lng: Double = 0.0               // longitude
    private var locationManager: LocationManager? = null
    private var localBroadcastManager: LocalBroadcastManager? = null

    override fun onCreate()
    {
        super.onCreate()
        Log.i(TAG, "onCreate")
        localBroadcastManager = LocalBroadcastManager.getInstance(applicationContext)
    }

    override fun onHandleWork(intent: Intent)
    {
        Log.i(TAG, "onHandleWork")
        ExecHelper().execute(Runnable {
            getLocation()
            // An error is broadcast in two cases: no provider is enabled, or both providers gave
            // no last known fix.
            if (canGetLocation)
                if (location != null)
                {
                    // The Pair holds latitude first and longitude second, and receivers must read
                    // it in that order.
                    val pair = Pair(location!!.latitude, location!!.longitude)
                    Log.i(TAG, "onHandleWork -> pair: $pair")

                    sendBackIntent(pair)
                } else locationError()
            else locationError()
        })
    }

    // Updates requested in getLocationParams arrive here but are dropped, so location changes only
    // through getLastKnownLocation.
    override fun onLocationChanged(location: Location)
    {
    }

    override fun onProviderDisabled(provider: String)
    {}

    override fun onProviderEnabled(provider: String)
    {}

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?)
    {}

    override fun onDestroy()
    {
        stopUsingGPS()
        Log.i(TAG, "onDestroy")
        super.onDestroy()
    }

    // Returns null early when both providers are disabled. Any exception, such as a missing
    // location permission, is logged and swallowed, and the method then returns whatever location
    // already held.
    fun getLocation(): Location?
    {
        try
        {
            locationManager = applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            if (locationManager != null)
            {
                // getting GPS status
                isGPSEnabled = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)

                // getting network status
                isNetworkEnabled = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                canGetLocation = isGPSEnabled || isNetworkEnabled

                Log.i(TAG, "getLocation -> canGetLocation: " + canGetLocation)
                Log.i(TAG, "getLocation -> isGPSEnabled: " + isGPSEnabled)
                Log.i(TAG, "getLocation -> isNetworkEnabled: " + isNetworkEnabled)
                Log.i(TAG, "getLocation -> locationManager: " + locationManager)

                if (canGetLocation)
                {
                    // GPS is asked first. Because getLocationParams does nothing once location is
                    // set, the network provider is consulted only when GPS is disabled or has no
                    // last known fix. For example, with GPS enabled but no cached GPS fix,
                    // location stays null and the network provider's fix is used.
                    if (isGPSEnabled)
                    {
                        getLocationParams(LocationManager.GPS_PROVIDER)
                        Log.i(TAG, "getLocation -> GPS_PROVIDER location: " + location)
                    }
                    if (isNetworkEnabled)
                    {
                        getLocationParams(LocationManager.NETWORK_PROVIDER)
                        Log.i(TAG, "getLocation -> NETWORK_PROVIDER location: " + location)
                    }
                    // cache latitude/longitude of the found location
                    if (location != null)
                    {
                        lat = location!!.latitude
                        lng = location!!.longitude
                    }
                } else return null
            }
        } catch (e: Exception)
        {
            e.printStackTrace()
            Log.i(TAG, "getLocation -> error: " + e.message)
        }
        Log.i(TAG, "getLocation -> location: " + location)
        return location
    }

    // Stop using GPS listener
    // Calling this function will stop using GPS in your app
    fun stopUsingGPS()
    {
        canGetLocation = false
        if (locationManager != null) locationManager!!.removeUpdates(this@LocationTrackerService)
    }

    // Function to get latitude
    fun getLat(): Double
    {
        if (location != null) lat = location!!.latitude

        // return latitude
        return lat
    }

    // Function to get longitude
    fun getLng(): Double
    {
        if (location != null) lng = location!!.longitude

        // return longitude
        return lng
    }

    // Function to check GPS/wifi enabled
    // @return boolean
    fun canGetLocation(): Boolean
    {
        return canGetLocation
    }

    fun sendBackIntent(latResult: Pair<Double, Double>)
    {
        // Both the action and the extra key are the same string. The Pair is stored through the
        // Serializable branch of sendMessageReceiver.
        sendMessageReceiver("LOCATION_TRACKER_SERVICE", "LOCATION_TRACKER_SERVICE", latResult)
    }

    fun locationError()
    {
        // The error broadcast carries no extras, because sendMessageReceiver adds one only when
        // both title and message are non-null.
        sendMessageReceiver("ACTION_LOCATION_REQUEST_ERROR", null, null)
    }

    // Sends a local broadcast with the given action and at most one extra. The when picks a typed
    // putExtra overload and checks Parcelable before the broader Serializable. Values matching no
    // branch are silently left out.
    private fun <T> sendMessageReceiver(action: String, title: String?, message: T?)
    {
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(
            Intent(action).apply {
                if (title != null && message != null)
                    when (message) {
                        is Parcelable -> putExtra(title, message)
                        is String -> putExtra(title, message)
                        is Boolean -> putExtra(title, message)
                        is Int -> putExtra(title, message)
                        is ArrayList<*> -> putExtra(title, message)
                        is Serializable -> putExtra(title, message)
                        else -> {}
                    }
            }
        )
    }

    private fun getLocationParams(provider: String)
    {
        if (location == null)
            if (locationManager != null)
            {
                // The Int constants are widened to the Long milliseconds and Float metres that
                // requestLocationUpdates expects.
                locationManager!!.requestLocationUpdates(provider,
                                                         MIN_TIME_BW_UPDATES.toLong(),
                                                         MIN_DISTANCE_CHANGE_FOR_UPDATES.toFloat(),
                                                         this@LocationTrackerService)
                location = locationManager!!.getLastKnownLocation(provider)
            }
    }

    companion object
    {
        const val MIN_DISTANCE_CHANGE_FOR_UPDATES: Int = 10 // The minimum distance to change Updates in meters
        const val MIN_TIME_BW_UPDATES: Int = 6000 // The minimum time between updates in milliseconds
        const val JOB_ID = 1
        const val TAG = "LocationTrackerService"

        // Queues the intent for this service under JOB_ID; every call uses the same ID for this
        // class.
        fun startJob(context: Context, intent: Intent) = enqueueWork(context, LocationTrackerService::class.java, JOB_ID, intent)
    }
}
