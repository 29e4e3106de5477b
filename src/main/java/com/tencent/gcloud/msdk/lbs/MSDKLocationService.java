/*
 * Gathers location data for one request in a single synchronous call. init creates the shared
 * instance, and getInstance returns null until init has run. startLocating reads the last known
 * location and the cell list on the caller's thread and passes both straight to the listener. No
 * location updates are requested, so a device with no cached fix reports no location. Cells come
 * from three sources in turn (serving, all reported, neighbouring), each built through one reused
 * builder.
 */
package com.tencent.gcloud.msdk.lbs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.TelephonyManager;

import com.tencent.gcloud.msdk.api.MSDKBaseParams;
import com.tencent.gcloud.msdk.api.MSDKPlatform;
import com.tencent.gcloud.msdk.lbs.reflection.TelephonyManagerReflection;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the device's last known location and the cells around it, and hands both to the listener.
 * The caller holds a location permission; a source that can't be read is logged and left out.
 */
@SuppressLint("MissingPermission")
public class MSDKLocationService {

    private static MSDKLocationService sInstance;

    /**
     * Synchronized, so concurrent init calls create a single instance; later calls only log.
     */
    public static synchronized void init(String seqID) {
        MSDKLog.d("[ " + seqID + " ] MSDKLocationService init");
        if (sInstance == null) {
            sInstance = new MSDKLocationService();
        }
    }

    public static MSDKLocationService getInstance() {
        return sInstance;
    }

    public void startLocating(MSDKBaseParams params, MSDKLBSListener listener) {
        // MSDKLBS checked the activity before it got here.
        Context context = MSDKPlatform.getActivity().getApplicationContext();
        listener.onLocationResult(getLocation(context, params.seqID), getCells(context, params.seqID));
    }

    // The most recent last known location over all providers, or null.
    private Location getLocation(Context context, String seqID) {
        Location best = null;
        try {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Cached fixes are compared by their time; e.g. fixes at times 100 and 250 give the
            // one at 250. An exception from any provider ends the loop but keeps the best fix
            // found so far.
            for (String provider : lm.getAllProviders()) {
                Location location = lm.getLastKnownLocation(provider);
                if (location != null && (best == null || location.getTime() > best.getTime())) {
                    best = location;
                }
            }
        } catch (Exception e) {
            MSDKLog.e("[ " + seqID + " ] get location error : " + e.getMessage());
        }
        MSDKLog.d("[ " + seqID + " ] location : " + best);
        return best;
    }

    // The serving cell, all cells the modem reports and the neighbouring cells.
    private List<MSDKCellInfo> getCells(Context context, String seqID) {
        List<MSDKCellInfo> cells = new ArrayList<>();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service the list is returned empty, not null, and onLocationResult
        // iterates it.
        if (tm == null) {
            return cells;
        }
        // One builder serves every cell, with the operator set once before any cell is built.
        MSDKCellInfo.Builder builder = new MSDKCellInfo.Builder(seqID).setOperator(tm.getNetworkOperator());
        try {
            CellLocation cellLocation = tm.getCellLocation();
            if (cellLocation != null) {
                add(cells, builder.setLocation(cellLocation).buildCurrent());
            }
        } catch (Exception e) {
            MSDKLog.e("[ " + seqID + " ] getCellLocation error : " + e.getMessage());
        }
        // The first two sources each have their own try, so a failure in one still lets the later
        // sources add cells.
        try {
            List<CellInfo> allCellInfo = tm.getAllCellInfo();
            for (int i = 0; allCellInfo != null && i < allCellInfo.size(); i++) {
                add(cells, builder.setCellInfo(allCellInfo.get(i)).build());
            }
        } catch (Exception e) {
            MSDKLog.e("[ " + seqID + " ] getAllCellInfo error : " + e.getMessage());
        }
        // Neighbouring cells are read through TelephonyManagerReflection; a null list adds
        // nothing.
        List<NeighboringCellInfo> neighbours = TelephonyManagerReflection.getNeighboringCellInfo(tm);
        for (int i = 0; neighbours != null && i < neighbours.size(); i++) {
            add(cells, builder.setCellInfo(neighbours.get(i)).build());
        }
        MSDKLog.d("[ " + seqID + " ] cells : " + cells);
        return cells;
    }

    /**
     * A null cell from the builder is skipped, so the list holds no nulls.
     */
    private static void add(List<MSDKCellInfo> cells, MSDKCellInfo cell) {
        if (cell != null) {
            cells.add(cell);
        }
    }
}
