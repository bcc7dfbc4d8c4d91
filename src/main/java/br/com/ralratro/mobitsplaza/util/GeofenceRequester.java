/*
 * Registers one circular enter-geofence around a location taken from string resources, so the
 * system broadcasts to GeofenceBroadcastReceiver when the device enters it. registrarGeofence
 * checks location permission, stores the context, fills mGeofenceList and starts a GoogleApiClient
 * connection. When the connection arrives, onConnected adds the fence through the GeofencingClient
 * with a cached broadcast PendingIntent and then disconnects. The context, the list and the
 * PendingIntent field must all be set before the asynchronous onConnected callback runs.
 */
package br.com.ralratro.mobitsplaza.util;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.ContextCompat;

import br.com.ralratro.mobitsplaza.R;
import br.com.ralratro.mobitsplaza.receivers.GeofenceBroadcastReceiver;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.ArrayList;

public class GeofenceRequester
        implements
        ResultCallback<Status>,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    protected static final String TAG = "geofence";

    private Context context;

    protected ArrayList<Geofence> mGeofenceList;

    private PendingIntent mGeofencePendingIntent;

    protected GoogleApiClient mGoogleApiClient;

    /**
     * Without fine location permission it returns silently. Nothing is registered and no
     * permission is requested.
     */
    public void registrarGeofence(Context context) {
        if (! verificarPermissaoLocalizacao(context)) {
            return;
        }

        this.context = context;
        mGeofenceList = new ArrayList<>();
        // Clearing the cached intent makes getGeofencePendingIntent build a new one from the
        // context just stored.
        mGeofencePendingIntent = null;
        // This call must follow the two assignments above, because populateGeofenceList reads
        // context and appends to mGeofenceList.
        populateGeofenceList();
        buildGoogleApiClient();
    }

    protected synchronized void buildGoogleApiClient() {
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        // connect is asynchronous. The fence is only added later, in onConnected, or the attempt
        // is just logged in onConnectionFailed.
        mGoogleApiClient.connect();
    }

    private GeofencingRequest getGeofencingRequest() {
        GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
        // INITIAL_TRIGGER_ENTER makes the enter transition fire right away if the device is
        // already inside the circle when the fence is added.
        builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER);
        builder.addGeofences(mGeofenceList);
        return builder.build();
    }

    /**
     * Relies on the fields that registrarGeofence sets. Each call appends another fence with
     * request id "1". The resources must parse as numbers, otherwise valueOf throws
     * NumberFormatException. The radius is in meters.
     */
    public void populateGeofenceList() {
        mGeofenceList.add(new Geofence.Builder()
                .setRequestId("1")
                .setCircularRegion(
                        Double.valueOf(context.getString(R.string.latitude_shopping)),
                        Double.valueOf(context.getString(R.string.longitude_shopping)),
                        Float.valueOf(context.getString(R.string.raio_geofence)))
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER)
                .build());
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Failure is only logged. There is no retry, so no fence is added for this registration.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.d(TAG, "Connected to GoogleApiClient");

        try {
            // The fence is added through the GeofencingClient for the context. The connected
            // client only decides when this runs, so it is disconnected right after.
            LocationServices.getGeofencingClient(context).addGeofences(
                    getGeofencingRequest(),
                    getGeofencePendingIntent())
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            Log.d(TAG, "added Geofences");
                        }
                    });
        } catch (SecurityException securityException) {
            // This is reached when permission is missing at the moment of the call, even though
            // registrarGeofence checked it earlier.
            Log.e(TAG, "Invalid location permission. " +
                    "You need to use ACCESS_FINE_LOCATION with geofences", securityException);
        }
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onResult(Status status) {
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.i(TAG, "Connection suspended");
    }

    private PendingIntent getGeofencePendingIntent() {
        // Reused within one registration so that every add request targets the same broadcast.
        if (mGeofencePendingIntent != null) {
            return mGeofencePendingIntent;
        }
        Intent intent = new Intent(context, GeofenceBroadcastReceiver.class);
        // With request code 0 and the same receiver intent, FLAG_UPDATE_CURRENT keeps one matching
        // PendingIntent and updates its extras rather than creating another.
        mGeofencePendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.
                FLAG_UPDATE_CURRENT);
        return mGeofencePendingIntent;
    }

    private boolean verificarPermissaoLocalizacao(Context context) {
        // Verifica se o aparelho é ao menos Marshmallow (6.0) e,
        // nesse caso, verifica se as permissões foram dadas.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

}
