/*
 * Shows companies with a current offer as location-anchored billboards over the camera view, with
 * a radar and a seek bar that hides billboards beyond a chosen radius. The lifecycle drives the
 * loading. onCreate checks that company data exists, onResume requires GPS and a data connection,
 * and loadContents creates the radar and queues a query for up to 40 companies nearest the current
 * fix. That query fills geometriesList and the index queue indexGeometriesToDraw, and onDrawFrame
 * turns one queued company per frame into a billboard. Location changes run reloadPois, which
 * rebuilds both. The UI thread, the render thread (through mSurfaceView.queueEvent) and a
 * main-looper handler all touch geometriesList, indexGeometriesToDraw, LIMIT_DISTANCE_TO_SHOW and
 * isLoadConentWorking.
 */
package es.obdato.qvolslleida.ui.metaio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.metaio.cloud.plugin.MetaioCloudPlugin;
import com.metaio.cloud.plugin.util.MetaioCloudUtils;
import com.metaio.sdk.ARViewActivity;
import com.metaio.sdk.MetaioDebug;
import com.metaio.sdk.SensorsComponentAndroid;
import com.metaio.sdk.jni.ESCREEN_ROTATION;
import com.metaio.sdk.jni.IBillboardGroup;
import com.metaio.sdk.jni.IGeometry;
import com.metaio.sdk.jni.IGeometryVector;
import com.metaio.sdk.jni.IMetaioSDKCallback;
import com.metaio.sdk.jni.IRadar;
import com.metaio.sdk.jni.LLACoordinate;
import com.metaio.sdk.jni.MetaioSDKConstants;
import com.metaio.sdk.jni.Vector3d;
import com.metaio.tools.Screen;
import com.metaio.tools.io.AssetsManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import es.obdato.qvolslleida.QVolsApplicationClass;
import es.obdato.qvolslleida.R;
import es.obdato.qvolslleida.data.provider.QvolsContent;
import es.obdato.qvolslleida.ui.main.MainActivity;
import es.obdato.qvolslleida.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * tutorial5 - Create POI radar with billboards.
 */
public class ArActivity extends ARViewActivity implements SensorsComponentAndroid.Callback, MetaioSDKConstants {

    /**
     * Intent extra keys for the current fix, sent to the map and list activities together with the
     * comma-joined company ids.
     */
    public static final String LOCATION_METAIO_LATITUDE = "LOCATION_METAIO_LATITUDE";
    public static final String LOCATION_METAIO_LONGITUDE = "LOCATION_METAIO_LONGITUDE";
    /**
     * SharedPreferences key for the display radius in metres. Every read here falls back to 1000,
     * and the seek bar stores its rounded progress plus 100.
     */
    private static final String PREFS_RADIUS = "prefs_radius";

    /**
     * Number of billboards left visible by the last makeInvisibleByDistance call. When the seek
     * bar is released, a value of zero shows the "no results" toast.
     */
    private int numVisible;
    /**
     * Previous fix seen by onLocationSensorChanged; the loadContents runnable also seeds it. It is
     * used to skip reloads after a jump of more than 50 m.
     */
    private LLACoordinate lastLocation;
    /**
     * Fix at which the companies were last reloaded. A reload needs the new fix to be more than 20
     * m from it.
     */
    private LLACoordinate lastInvalidateLocation;
    /**
     * Paint used only by createBillboardTexture. It is created in onSurfaceCreated, so that method
     * needs the surface to exist first.
     */
    private Paint mPaint;

    /**
     * Size in dip required for a drag to be considered a gesture
     */
    private static final float GESTURE_THRESHOLD_DIP = 9.0f;

    /**
     * Radar object
     */
    private IRadar mRadar;
    private SeekBar bar;
    /**
     * Companies from the latest query, nearest first. Each entry's geometry stays null until
     * onDrawFrame builds its billboard.
     */
    private ArrayList<GeometryBundle> geometriesList;
    private TextView radiusTextview;
    /**
     * Radius in metres within which billboards are shown. onResume sets it to at least 100, and
     * the seek bar listener replaces it.
     */
    private int LIMIT_DISTANCE_TO_SHOW;
    private boolean RELOAD_POID;
    /**
     * Group that holds every billboard built by onDrawFrame. makeInvisibleByDistance walks its
     * contents.
     */
    private IBillboardGroup mBillBoardGroup;

    /**
     * True from onCreate until the loadContents runnable has filled the list. While it is true,
     * reloadPois does nothing, so a location change cannot rebuild the list during the first load.
     */
    private boolean isLoadConentWorking = false;
    /**
     * Cleared on the UI thread when a reload starts and set again once the new draw queue exists.
     */
    private boolean isEnabledMenuButton = false;
    /**
     * Positions in geometriesList still waiting for a billboard. onDrawFrame takes the head each
     * frame, and a new list gets a fresh queue 0..size-1.
     */
    private ArrayList<Integer> indexGeometriesToDraw;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TAG----------", "*----------------START ACTIVITY ---------------------*");
        // Set before any loading so that an early location callback cannot start reloadPois before
        // loadContents has run.
        isLoadConentWorking = true;

        // The query only counts companies. With none stored, the app's launch intent is started
        // with CLEAR_TOP so the data is downloaded again, and this activity finishes.
        Cursor cursor = getContentResolver().query(QvolsContent.Companies.CONTENT_URI, QvolsContent.Companies.PROJECTION, null, null, null);

        if (cursor.getCount() < 1) {

            Toast.makeText(this, "No se han encontrado datos, se va a reiniciar la app para descargarlos", Toast.LENGTH_LONG).show();

            Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);

            finish();
            cursor.close();
        } else {
            cursor.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops location callbacks while paused, so no reload is queued in the background.
        // onResume registers the callback again.
        if (mSensors != null) {
            mSensors.registerCallback(null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
        boolean enabled = service
                .isProviderEnabled(LocationManager.GPS_PROVIDER);


        // Both the GPS provider and a data connection are required. Otherwise a toast is shown for
        // each missing one and the activity finishes without registering sensors.
        if (enabled && Utils.isDataConnection(this)) {
            LIMIT_DISTANCE_TO_SHOW = PreferenceManager.getDefaultSharedPreferences(this).getInt(PREFS_RADIUS, 1000);
            // The minimum of 100 matches the seek bar, whose stored value is always its rounded
            // progress plus 100.
            if (LIMIT_DISTANCE_TO_SHOW < 100) {
                LIMIT_DISTANCE_TO_SHOW = 100;
            }

            if (mSensors != null) {
                mSensors.registerCallback(this);
            }

        } else {
            if (!Utils.isDataConnection(this)) {
                Toast.makeText(this, "Necesita acceso a internet", Toast.LENGTH_LONG).show();
            }
            if (!enabled) {
                Toast.makeText(this, "Debe tener el GPS activo", Toast.LENGTH_LONG).show();

            }

            finish();
        }
    }

    @Override
    public void onSurfaceCreated() {
        super.onSurfaceCreated();


        bar = (SeekBar) findViewById(R.id.seekBar);
        ImageButton backButton = (ImageButton) findViewById(R.id.custom_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ArActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        // GPS tracking is what places the LLA-anchored billboards and the radar by the device's
        // location and heading.
        boolean result = metaioSDK.setTrackingConfiguration("GPS");
        MetaioDebug.log("Tracking data floaded: " + result);
        mBillBoardGroup = metaioSDK.createBillboardGroup();
        if (geometriesList == null) {

            geometriesList = new ArrayList<>();
        }


        mPaint = new Paint();
        mPaint.setFilterBitmap(true);
        mPaint.setAntiAlias(true);

        radiusTextview = (TextView) findViewById(R.id.radius_edittext);
        // The label starts from the stored radius. With nothing stored, 1000 is shown as "1.0km"
        // (the decimal mark follows the default locale).
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                radiusTextview.setText(metersToUnitsDistance(PreferenceManager.getDefaultSharedPreferences(ArActivity.this).getInt(PREFS_RADIUS, 1000)));
            }
        });
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int seekProgress = seekBar.getProgress();
                // Integer division rounds down to whole hundreds. For example, progress 1350
                // becomes 1300, and 1400 is stored and used as the limit.
                int progress = (seekProgress / 100) * 100;


                PreferenceManager.getDefaultSharedPreferences(ArActivity.this).edit().putInt(PREFS_RADIUS, progress + 100).commit();

                LIMIT_DISTANCE_TO_SHOW = progress + 100;
                radiusTextview.setText(metersToUnitsDistance(LIMIT_DISTANCE_TO_SHOW));

                // numVisible comes from the makeInvisibleByDistance calls made while dragging, so
                // the toast reflects the last hiding pass.
                if (numVisible < 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ArActivity.this, "No se han encontrado resultados", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        int progress = PreferenceManager.getDefaultSharedPreferences(ArActivity.this).getInt(PREFS_RADIUS, 1000);
                        radiusTextview.setText(metersToUnitsDistance(progress));

                        // Moves the bar back to the stored radius when a drag starts. That also
                        // fires onProgressChanged with the stored value.
                        seekBar.setProgress(PreferenceManager.getDefaultSharedPreferences(ArActivity.this).getInt(PREFS_RADIUS, 1000));
                    }
                });
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Values under 100 are ignored, so dragging never hides by a radius below 100 m.
                // For example, 250 is rounded to 200, shown as "200m", and everything 200 m or
                // farther is hidden.
                if (progress >= 100) {
                    progress = (progress / 100) * 100;
                    radiusTextview.setText(metersToUnitsDistance(progress ));
                    makeInvisibleByDistance(progress);
                }
            }
        });


        ImageButton menuButton = (ImageButton) findViewById(R.id.pseudo_actionbar_menu_button);
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Item 0 ("Cámara") leaves the user in this view. The other two items open the map
                // or list with the companies whose billboards are visible now.
                CharSequence[] items = {"Cámara", "Mapa", "Lista"
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(ArActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:

                        break;
                    case 1:
                        // A billboard's name is the company id set by onDrawFrame, so the extra is
                        // a comma-joined id list such as "12,40". Companies not yet built are left
                        // out.
                        ArrayList<String> idCompanies = new ArrayList<String>();
                        for (GeometryBundle geometry : geometriesList) {
                            if (geometry.geometry != null && geometry.geometry.isVisible()) {
                                idCompanies.add(geometry.geometry.getName());
                            }
                        }
                        if (idCompanies.size() < 1) {
                            Toast.makeText(ArActivity.this, "No hay ninguna compañia a mostrar", Toast.LENGTH_LONG).show();
                            break;
                        }

                        Intent mapIntent = new Intent(ArActivity.this, MetaioMapPoisActivity.class);
                        mapIntent.putExtra(MetaioListActivity.ID_COMPANIES, TextUtils.join(",", idCompanies));
                        mapIntent.putExtra(LOCATION_METAIO_LATITUDE, mSensors.getLocation().getLatitude());
                        mapIntent.putExtra(LOCATION_METAIO_LONGITUDE, mSensors.getLocation().getLongitude());
                        // Request code 100 is used for each launched screen. onActivityResult only
                        // sets a flag.
                        startActivityForResult(mapIntent, 100);
                        break;

                    case 2:
                        idCompanies = new ArrayList<String>();
                        for (GeometryBundle geometry : geometriesList) {
                            if (geometry.geometry != null && geometry.geometry.isVisible()) {
                                idCompanies.add(geometry.geometry.getName());
                            }
                        }
                        if (idCompanies.size() < 1) {
                            Toast.makeText(ArActivity.this, "No hay ninguna compañia a mostrar", Toast.LENGTH_LONG).show();
                            break;
                        }

                        Intent listIntent = new Intent(ArActivity.this, MetaioListActivity.class);

                        listIntent.putExtra(LOCATION_METAIO_LATITUDE, mSensors.getLocation().getLatitude());
                        listIntent.putExtra(LOCATION_METAIO_LONGITUDE, mSensors.getLocation().getLongitude());
                        listIntent.putExtra(MetaioListActivity.ID_COMPANIES, TextUtils.join(",", idCompanies));
                        startActivityForResult(listIntent, 100);
                        break;
                }
            }
        })
        ;

        AlertDialog alert = builder.create();
        alert.show();
    }
    })
        ;
    }

    /**
     * Compares each billboard's LLA position with the current sensor location. Billboards strictly
     * closer than distance are shown and counted in numVisible, and all others are hidden.
     * Billboards built later by onDrawFrame are checked against LIMIT_DISTANCE_TO_SHOW instead.
     */
    private void makeInvisibleByDistance(double distance) {
        numVisible = 0;
        for (int i = 0; i < mBillBoardGroup.getBillboards().size(); i++) {


            double distanceGeometry = MetaioCloudUtils.getDistanceBetweenTwoCoordinates(mSensors.getLocation(), mBillBoardGroup.getBillboards().get(i).getTranslationLLA());
            if (distanceGeometry < distance) {
                numVisible++;
                mBillBoardGroup.getBillboards().get(i).setVisible(true);
            } else {
                mBillBoardGroup.getBillboards().get(i).setVisible(false);

            }
        }
    }

    @Override
    public void onLocationSensorChanged(final LLACoordinate location) {

        // The toast appears on every location callback, including ones that end up not triggering
        // a reload.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ArActivity.this, "La localización ha cambiado, recargando pois", Toast.LENGTH_LONG).show();
            }
        });
        // The decision runs as a render-thread event, in order with onDrawFrame and the events
        // queued by reloadPois.
        mSurfaceView.queueEvent(new Runnable() {

            @Override
            public void run() {
                // Callbacks are ignored until loadContents has created the radar.
                if (mRadar != null) {
                    if (lastLocation == null) {
                        lastLocation = location;
                    }
                    boolean firstFix = lastInvalidateLocation == null;
                    if (lastInvalidateLocation == null) {
                        lastInvalidateLocation = location;
                    }
                    // Reloads on the first fix, which seeds both, and then once the fix is more
                    // than 20 m from where the points were last reloaded, unless it jumped more
                    // than 50 m from the previous fix (lastLocation).
                    if ((firstFix || MetaioCloudUtils.getDistanceBetweenTwoCoordinates(lastInvalidateLocation, location) > 20)
                            && MetaioCloudUtils.getDistanceBetweenTwoCoordinates(lastLocation, location) <= 50) {
                        lastInvalidateLocation = location;
                        reloadPois();
                    }
                    // Updating after the check makes the 50 m limit relative to the immediately
                    // previous fix. For example, after one 60 m jump no reload happens, but a next
                    // fix 5 m further on passes both tests (65 > 20, 5 <= 50) and reloads.
                    lastLocation = location;
                }
            }
        });
    }


    /**
     * Finishes the activity; the view argument is not read.
     */
    public void onButtonClick(View v) {
        finish();
    }

    @Override
    protected int getGUILayout() {
        // Layout placed over the AR view. The seek bar, buttons, radius label and loading text
        // looked up in this class come from it.
        return R.layout.tutorial5;
    }

    @Override
    protected IMetaioSDKCallback getMetaioSDKCallbackHandler() {
        return null;
    }

    @Override
    protected void loadContents() {

        // The radar is created only once, anchored at the top-right corner and shifted by (-5,
        // -65, 0). If creating it fails, the activity finishes.
        if (mRadar == null) {
            try {
                mRadar = metaioSDK.createRadar();
                mRadar.setBackgroundTexture(AssetsManager
                        .getAssetPath("Tutorial5/Assets5/radar.png"));
                mRadar.setObjectsDefaultTexture(AssetsManager
                        .getAssetPath("Tutorial5/Assets5/yellow.png"));
                mRadar.setRelativeToScreen(IGeometry.ANCHOR_TR);
                mRadar.setTranslation(new Vector3d(-5, -65, 0));
            } catch (Exception e) {
                finish();

            }
        }

        Log.e("TAG----------", "entro load content,inici");
        metaioSDK.setLLAObjectRenderingLimits(100, 1000);
        // A latitude or longitude of exactly 0 is taken to mean no fix yet. In that case only the
        // loading text is hidden and a toast is shown.
        if (mSensors.getLocation().getLatitude() != 0 && mSensors.getLocation().getLongitude() != 0) {
            Log.e("TAG----------", "Entro loadcontents, avança runnable");
            // The query runs 100 ms later on the main looper, not on the render thread that called
            // loadContents.
            Handler mHandler = new Handler(Looper.getMainLooper());

            Runnable mRunnable = new Runnable() {
                public void run() {
                    Log.e("TAG----------", "dintre run runnable ");
                    lastLocation = mSensors.getLocation();
                    geometriesList = getGeometriesList();
                    // The cache directory given to Utils.deleteFile is where
                    // createBitmapFromLayout writes its texture PNG files.
                    Utils.deleteFile(getCacheDir() + File.separator);
                    Log.e("TAG----------", "Avança iterar geometrieslist per indegeomtriestodraw.add");

                    // Every company is queued, and onDrawFrame then builds them one per frame,
                    // nearest first.
                    indexGeometriesToDraw = new ArrayList<>();
                    for(int i = 0; i < geometriesList.size();i++) {
                        indexGeometriesToDraw.add(i);
                    }

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            isEnabledMenuButton = true;
                            TextView textViewLoading = (TextView) findViewById(R.id.loading_pois);
                            textViewLoading.setVisibility(View.GONE);
                        }
                    });
                    // Cleared last, so reloadPois cannot start while this list and queue are still
                    // being built.
                    isLoadConentWorking = false;

                }
            };
            mHandler.postDelayed(mRunnable, 100);

            // Runs right away, before the delayed query, so it only affects billboards already in
            // the group.
            makeInvisibleByDistance(LIMIT_DISTANCE_TO_SHOW);
        } else {
            isLoadConentWorking = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TextView textViewLoading = (TextView) findViewById(R.id.loading_pois);
                    textViewLoading.setVisibility(View.GONE);
                    Toast.makeText(ArActivity.this, "El dispositivo aún no ha encontrado ninguna posición GPS", Toast.LENGTH_LONG).show();
                }
            });
        }

    }

    /**
     * One company row. The coordinates feed both the distance label and the LLA translation, and
     * geometry stays null until onDrawFrame builds the billboard.
     */
    public static class GeometryBundle {
        public IGeometry geometry;
        public String idCompany;
        public String photo;
        public String title;
        public double latitude;
        public double longitude;

        public GeometryBundle(IGeometry geometry, String idCompany, String photo, String title, double latitude, double longitude) {
            this.geometry = geometry;
            this.idCompany = idCompany;
            this.photo = photo;
            this.title = title;
            this.latitude = latitude;
            this.longitude = longitude;
        }

    }
    /**
     * Also replaces the geometriesList field directly, so the field points to the new,
     * still-filling list as soon as this starts.
     */
    private ArrayList<GeometryBundle> getGeometriesList() {
        geometriesList = new ArrayList<>();

        // The ordering uses squared degree differences, not true distance. For example, at (41.6,
        // 0.6) a row at (41.61, 0.62) scores 0.0001 + 0.0004 = 0.0005.
        String orderBy = "((" + mSensors.getLocation().getLatitude() + " - latitude)" + "*(" + mSensors.getLocation().getLatitude() + " - latitude )" + "+(" + mSensors.getLocation().getLongitude() + " - longitude) * (" + mSensors.getLocation().getLongitude() + " - longitude)) ";

        // The "distance" column is sin(lat)·sin(φ) + cos(lat)·cos(φ)·cos(Δλ), the cosine of the
        // central angle, built from stored sine/cosine columns. A larger value means nearer. In
        // the filter, AND binds tighter than OR, so a row matches either with offer, start ≤ now
        // and end ≥ today, or with start ≤ today and no end.
        Cursor cursor = getContentResolver().query(QvolsContent.Companies.CONTENT_URI,
                new String[]{QvolsContent.Companies.Columns.ID.getName(),

                        QvolsContent.Companies.Columns.COMPANY_ADRESS_COORDS.getName(),
                        QvolsContent.Companies.Columns.COMPANY_NAME.getName(),
                        QvolsContent.Companies.Columns.IDCOMPANY.getName(),
                        QvolsContent.Companies.Columns.THUMB.getName(),
                        "(sin_lat_rad * " + Math.sin(angleConversion(mSensors.getLocation().getLatitude()))
                                + " + cos_lat_rad * " + Math.cos(angleConversion(mSensors.getLocation().getLatitude())) + " * ("
                                + "sin_lon_rad * " + Math.sin(angleConversion(mSensors.getLocation().getLongitude())) + " + cos_lon_rad * " + Math.cos(angleConversion(mSensors.getLocation().getLongitude())) + " )  )" + " as distance"},

                QvolsContent.Companies.Columns.COMPANY_SECRET_OFFER.getName() + " is not null AND "

                        + "date(" + QvolsContent.Companies.Columns.COMPANY_SECRET_OFFER_START.getName() + ") is not null AND "
                        + "date(" + QvolsContent.Companies.Columns.COMPANY_SECRET_OFFER_START.getName() + ") <= datetime('now') "
                        + " AND date(" + QvolsContent.Companies.Columns.COMPANY_SECRET_OFFER_END.getName() + ") >= date('now') "
                        + " OR date(" + QvolsContent.Companies.Columns.COMPANY_SECRET_OFFER_START.getName() + ") <= date('now') "
                        + " AND datetime(" + QvolsContent.Companies.Columns.COMPANY_SECRET_OFFER_END.getName() + ")  is null",
                null,
                orderBy + " asc LIMIT 40");


        // The cursor is closed on both paths, and an empty result leaves an empty list.
        if (cursor.getCount() > 0) {
            Log.e("TAG----------", "Cursor count > 0");

            while (cursor.moveToNext()) {
                String adress_coords = cursor.getString(cursor.getColumnIndex(QvolsContent.Companies.Columns.COMPANY_ADRESS_COORDS.getName()));
                String[] adress_final = null;
                if (!TextUtils.isEmpty(adress_coords)) {
                    // Coordinates are stored as "latitude,longitude". A value that is not numeric
                    // or has no comma gets no billboard; the loop goes on with the next company.
                    adress_final = adress_coords.split(",");
                    final String companyNameFinal = cursor.getString(cursor.getColumnIndex(QvolsContent.Companies.Columns.COMPANY_NAME.getName()));
                    final String thumbFinal = cursor.getString(cursor.getColumnIndex(QvolsContent.Companies.Columns.THUMB.getName()));
                    final String idcompanyFinal = cursor.getString(cursor.getColumnIndex(QvolsContent.Companies.Columns.IDCOMPANY.getName()));

                    if (adress_final != null) {

                        Log.e("TAG----------", "Entro msurfaceview queue per omplir geometries");
                        try {
                            // Index 0 is the latitude and index 1 the longitude. The geometry is
                            // left null for onDrawFrame to fill.
                            geometriesList.add(new GeometryBundle(null, idcompanyFinal, thumbFinal, companyNameFinal, Double.valueOf(adress_final[0]), Double.valueOf(adress_final[1])));
                        } catch (RuntimeException e) {
                            Log.e("TAG----------", "Coordenadas no válidas: " + adress_coords);
                        }

                    }
                }
            }
        } else {
            Log.e("TAG----------", "Cursor retorna 0");

        }
        cursor.close();

        return geometriesList;
    }

    /**
     * Synchronized so that two location callbacks cannot both pass the check and queue overlapping
     * rebuilds. During the initial load, the request is dropped, not deferred.
     */
    private synchronized void reloadPois() {
        if (!isLoadConentWorking) {
            mSurfaceView.queueEvent(new Runnable() {

                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isEnabledMenuButton = false;
                        }
                    });


                    // The query runs on the render thread, and both the field and the local result
                    // point to the new list.
                    geometriesList = getGeometriesList();
                    // The radar is emptied before the new geometries are added back one at a time
                    // by onDrawFrame.
                    mRadar.removeAll();
                    // Queued from within a render event, so unloading runs in a later event, after
                    // anything already queued.
                    mSurfaceView.queueEvent(new Runnable() {

                        @Override
                        public void run() {

                            // Unloads every geometry the SDK has loaded, then queues every row of
                            // the new list for onDrawFrame.
                            IGeometryVector geometries = metaioSDK.getLoadedGeometries();
                            for(int i = 0; i < geometries.size(); i++) {
                                metaioSDK.unloadGeometry(geometries.get(i));
                            }
                            indexGeometriesToDraw = new ArrayList<>();
                            for(int i = 0; i < geometriesList.size();i++) {
                                indexGeometriesToDraw.add(i);
                            }


                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        isEnabledMenuButton = true;
                                    } catch (Exception e) {
                                    }
                                }
                            });


                        }
                    });
                }
            });
        }
    }

    /**
     * Below 1000 the value is in whole metres, otherwise in kilometres with one decimal. For
     * example, 950 becomes "950m" and 1400 becomes "1.4km"; the decimal mark follows the default
     * locale.
     */
    private String metersToUnitsDistance(double meters) {
        if (meters < 1000) {
            return String.format("%.0fm", meters);
        }

        return String.format("%.1fkm", meters / 1000);


    }

    @Override
    protected void onGeometryTouched(IGeometry geometry) {
        double distance;

        // The touched geometry's name is the company id. With no location, the distance shown is
        // 0, which formats as "0m".
        if (mSensors.getLocation() != null) {
            distance = MetaioCloudUtils.getDistanceBetweenTwoCoordinates(geometry.getTranslationLLA(),
                    mSensors.getLocation());
        } else {
            distance = 0;
        }

        final Intent intent = new Intent(this, DetailDialogMetaioActivity.class);
        intent.putExtra("id_company_touched", geometry.getName());
        intent.putExtra("distance_company", metersToUnitsDistance(distance));

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startActivityForResult(intent, 100);
            }
        };
        // The detail screen is started through runOnUiThread, with request code 100 like the menu
        // screens.
        runOnUiThread(runnable);
    }

    @Override
    public void onGravitySensorChanged(float[] gravity) {
    }

    @Override
    public void onHeadingSensorChanged(float[] orientation) {
    }

    /**
     * Draws a billboard PNG on a copy of poi_background. The logo is fitted into a 10..90 px
     * square, the title is wrapped to 120 px over at most 3 lines with "..." when cut, and the
     * distance is right-aligned to end at x = 246. It returns the file path, or null on any
     * failure.
     */
    @Deprecated
    private String createBillboardTexture(String title, String logoPath, String distance) {
        String texturepath = null;

        try {
            // Math.random() * 5 appends a fractional number, so repeated titles get different file
            // names.
            texturepath = getCacheDir() + "/" + title + Math.random() * 5 + ".png";

            final float scale = getResources().getDisplayMetrics().density;
            final int GESTURE_THRESHOLD = (int) (GESTURE_THRESHOLD_DIP * scale + 0.5f);

            boolean result = false;
            Bitmap billboard = BitmapFactory.decodeResource(getResources(), R.drawable.poi_background);
            billboard = billboard.copy(Bitmap.Config.ARGB_8888, true);

            Canvas c = new Canvas(billboard);
            // The logo is read from the billboard images folder under the MD5 of logoPath. If no
            // file decodes, the logo is skipped.
            Bitmap thumbnail = BitmapFactory.decodeFile(QVolsApplicationClass.getBillBoardImagesPath(this) + "/" + Utils.md5(logoPath));

            if (thumbnail != null) {
                Matrix m = new Matrix();


                RectF drawableRect = new RectF(0, 0, thumbnail.getWidth(), thumbnail.getHeight());
                RectF viewRect = new RectF(0 + 10, 0 + 10, 100 - 10, 100 - 10);
                m.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER);


                c.drawBitmap(thumbnail, m, null);
            }

            int y = 26;
            int x = 100;


            mPaint.setColor(Color.BLACK);
            mPaint.setTextSize(18);
            mPaint.setTypeface(Typeface.DEFAULT);

            if (title.length() > 0) {

                int maxLines = 3;
                String ellipsis = "...";
                Log.i("poi", title.trim());
                int charsFit = mPaint.breakText(title.trim(), true, 120, null);

                String[] lines = MetaioCloudUtils.wrapText(title.trim(), charsFit);
                int lastLine = mPaint.breakText(lines[lines.length - 1], true, 120 - ellipsis.length(), null);

                int j = Math.min(lines.length, maxLines);
                for (int l = 0; l < j; l++) {
                    // Only the last wrapped line can be cut. If it falls within the first three
                    // lines and is wider than its allowance, it is cut to fit and "..." is added.
                    if (l == lines.length - 1 && lastLine < lines[l].length()) {
                        c.drawText(lines[l].substring(0, lastLine) + "...", x, y + l * 20, mPaint);
                    } else {
                        c.drawText(lines[l], x, y + l * 20, mPaint);
                    }
                }
            }

            y = 89;
            String text = distance;
            mPaint.setTextSize(16);
            mPaint.setTypeface(Typeface.DEFAULT);
            mPaint.setColor(Color.BLACK);
            float w = mPaint.measureText(text);
            // 346 - 100 puts the right edge of the distance text at x = 246, whatever its measured
            // width w.
            c.drawText(text, 346 - w - 100, y, mPaint);


            try {
                FileOutputStream out = new FileOutputStream(texturepath);
                billboard.compress(Bitmap.CompressFormat.PNG, 75, out);
                MetaioDebug.log("Texture file is saved to " + texturepath);
            } catch (Exception e) {
                MetaioDebug.log("Failed to save texture file");
                e.printStackTrace();

                // On a write failure the bitmap is recycled and an exception is thrown, which the
                // outer catch turns into a null return.
                billboard.recycle();

                if (!result)
                    throw new Exception("Failed to save texture file");
                else
                    MetaioCloudPlugin.log(Log.INFO, "Billboard created at " + texturepath);
            }
        } catch (Exception e) {
            MetaioCloudPlugin.log(Log.ERROR, "Error creating billboard texture", e);
            MetaioDebug.printStackTrace(Log.DEBUG, e);
            return null;
        }

        return texturepath;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Passes the new display rotation to the SDK so the camera image and tracking match the
        // screen orientation.
        ESCREEN_ROTATION screenRotation = Screen.getRotation(this);
        MetaioDebug.log(Log.INFO,
                "onConfigurationChanged: setting screen rotation to "
                        + screenRotation);
        metaioSDK.setScreenRotation(screenRotation);
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the map, list or detail screen sets the flag, whatever the request or
        // result code.
        RELOAD_POID = true;
    }

    /**
     * Degrees to radians, e.g. 180 gives π. It is used for the trigonometric terms in the company
     * query.
     */
    private double angleConversion(double angle) {
        return Math.PI * angle / 180.0;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        super.onSurfaceChanged(width, height);
    }

    /**
     * Builds at most one billboard per frame, taking the head of indexGeometriesToDraw, so loading
     * the logos and writing the textures is spread over frames on the render thread. The index is
     * removed only after the geometry is stored, added to the radar and added to the billboard
     * group. If any step throws, the head is dropped so the next frame takes the next company.
     */
    @Override
    public void onDrawFrame() {
        super.onDrawFrame();
        // The queue is null until loadContents' runnable or a reload creates it, so no billboards
        // are built before the first query.
        if(indexGeometriesToDraw!=null) {
            int size = indexGeometriesToDraw.size();
            try {
                if (size > 0) {
                        // The same coordinate is used for the distance label and the geometry's
                        // translation, so the shown distance matches where the billboard is
                        // placed.
                        double distance = MetaioCloudUtils.getDistanceBetweenTwoCoordinates(mSensors.getLocation(),
                                new LLACoordinate(geometriesList.get(indexGeometriesToDraw.get(0)).latitude,geometriesList.get(indexGeometriesToDraw.get(0)).longitude, 0, 5));
                        IGeometry geo = metaioSDK.createGeometryFromImage(createBitmapFromLayout(geometriesList.get(indexGeometriesToDraw.get(0)).title,geometriesList.get(indexGeometriesToDraw.get(0)).photo, metersToUnitsDistance(distance)
                                                    ),
                                true);

                        geo.setName(geometriesList.get(indexGeometriesToDraw.get(0)).idCompany);
                        geo.setTranslationLLA(new LLACoordinate(geometriesList.get(indexGeometriesToDraw.get(0)).latitude,geometriesList.get(indexGeometriesToDraw.get(0)).longitude, 0, 5));
                        // New billboards are checked against the current radius;
                        // makeInvisibleByDistance only updates billboards that already exist.
                        if (distance
                                < LIMIT_DISTANCE_TO_SHOW) {
                            geo.setVisible(true);
                        } else {
                            geo.setVisible(false);
                        }

                        geometriesList.get(indexGeometriesToDraw.get(0)).geometry = geo;
                        mRadar.add(geo);

                        mBillBoardGroup.addBillboard(geo);

                        indexGeometriesToDraw.remove(0);
                }
            } catch (Exception e) {
                // Dropping the failed head means one bad row, such as a logo that fails or an
                // unwritable file, costs one frame and no retry.
                indexGeometriesToDraw.remove(0);
            }
        }
    }



    /**
     * Renders the billboard layout with the name, logo and distance into a fixed-size bitmap,
     * saves it as a PNG in the cache directory, and returns the path, or null if writing fails.
     */
    public  String createBitmapFromLayout(String nombre, String logoPath, String distance) {


        // The random suffix keeps two companies with the same name from sharing a file; a path
        // separator in the name would point outside the cache directory, so it becomes "_".
        String texturepath = getCacheDir() + "/" + nombre.replace(File.separatorChar, '_') + Math.random() * 5 + ".png";

        LayoutInflater mInflater = (LayoutInflater)
                this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The logo is loaded synchronously, so a slow download blocks the render thread for that
        // frame. A null result leaves the layout's default logo.
        Bitmap thumbnail = ImageLoader.getInstance().loadImageSync(logoPath);

        RelativeLayout view = new RelativeLayout(this);
        mInflater.inflate(R.layout.billboard, view, true);



        ((TextView) view.findViewById(R.id.text)).setText(nombre);

        if (thumbnail != null) {
            ((ImageView) view.findViewById(R.id.logo)).setImageBitmap(thumbnail);
            ((ImageView) view.findViewById(R.id.logo)).setScaleType(ImageView.ScaleType.FIT_CENTER);
        }

        int density = this.getResources().getDisplayMetrics().densityDpi;

        ((TextView) view.findViewById(R.id.distance)).setText(distance);
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Measuring with UNSPECIFIED lets the layout take its natural size before it is laid out
        // from (0, 0).
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        Bitmap bitmap;

        // The bitmap size depends only on density: 384×192 at xxhigh and above, 256×128 below.
        // Layout content beyond that area is clipped.
        if (density >= DisplayMetrics.DENSITY_XXHIGH) {
            bitmap = Bitmap.createBitmap(384, 192, Bitmap.Config.ARGB_8888);
        } else {

            bitmap = Bitmap.createBitmap(256, 128, Bitmap.Config.ARGB_8888);
        }


        Canvas c = new Canvas(bitmap);
        view.draw(c);

        // try-with-resources closes the stream on both paths. A failed write returns null instead
        // of a path.
        try (FileOutputStream out = new FileOutputStream(texturepath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 95, out);
            MetaioDebug.log("Texture file is saved to " + texturepath);
        } catch (Exception e) {
            MetaioDebug.log("Failed to save texture file");
            e.printStackTrace();
            texturepath = null;
        }

        return texturepath;
    }

}
