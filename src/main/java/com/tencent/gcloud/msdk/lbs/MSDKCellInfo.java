/*
 * Turns Android cell radio data into one flat record of cell ID, MCC, MNC, area code, signal and
 * base-station position, which can be written out as JSON. A Builder collects inputs through
 * chained setters. build() dispatches on the runtime type of the Parcelable given to setCellInfo,
 * while buildCurrent() reads the CellLocation given to setLocation. The operator string supplies
 * MCC and MNC for buildCurrent and for neighbouring cells, whereas the CellInfo paths read them
 * from the cell identity. Fields a path does not fill stay 0, and unusable input yields null.
 */
package com.tencent.gcloud.msdk.lbs;

import android.os.Build;
import android.os.Parcelable;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.CellSignalStrength;
import android.telephony.NeighboringCellInfo;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tencent.gcloud.msdk.lbs.reflection.CellIdentityNrReflection;
import com.tencent.gcloud.msdk.lbs.reflection.CellInfoReflection;
import com.tencent.gcloud.msdk.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基站信息
 */
class MSDKCellInfo {
    /**
     * Holds the base station ID for CDMA, CI for LTE, NCI for NR and CID for GSM and WCDMA.
     */
    public long CID;

    /**
     * LAT and LNG are filled only from CDMA data. MCC stays 0 for CDMA cells read by build(). RSSI
     * holds getDbm() on the CellInfo paths and getRssi() for neighbouring cells.
     */
    public long MCC;
    public long MNC;
    public long LAC;
    public long RSSI;
    public long LAT;
    public long LNG;

    /**
     * Private, so records come only from Builder, which decides which fields each radio type
     * fills.
     */
    private MSDKCellInfo() {

    }

    /**
     * Writes all seven fields, zeros included. On a JSONException the trace is printed and the
     * object is returned with whatever was put before the failure.
     */
    public JSONObject toJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cellid", CID);
            jsonObject.put("mcc", MCC);
            jsonObject.put("mnc", MNC);
            jsonObject.put("lac", LAC);
            jsonObject.put("rssi", RSSI);

            jsonObject.put("stationLat", LAT);
            jsonObject.put("stationLng", LNG);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "MSDKCellInfo : { CID = " + CID + ", MCC = " + MCC + ", MNC =" + MNC + ", LAC = " + LAC + ", RSSI = " + RSSI + ", LAT = " + LAT + ", LNG = " + LNG + " }";
    }

    public static class Builder {
        /**
         * Used only to tag log lines.
         */
        private final String seqID;
        /**
         * Stay 0 until setOperator receives a string of five or more characters; the builds that
         * need them treat both being non-positive as missing operator data.
         */
        private int mccFromNetworkOperator;
        private int mncFromNetworkOperator;

        /**
         * cellInfo drives build() and cellLocation drives buildCurrent(); neither is read by the
         * other method.
         */
        Parcelable cellInfo;
        CellLocation cellLocation;

        public Builder(String seqID) {
            this.seqID = seqID;
        }

        @NonNull
        public Builder setCellInfo(@NonNull Parcelable cellInfo) {
            this.cellInfo = cellInfo;
            return this;
        }

        /**
         * The first three characters become the MCC and the remainder the MNC, so "31026" gives
         * 310 and 26, and "310260" gives 310 and 260. Null or shorter strings leave both values
         * unchanged. A non-numeric part makes Integer.parseInt throw NumberFormatException to the
         * caller.
         */
        @NonNull
        public Builder setOperator(@NonNull String operator) {
            if (operator != null && operator.length() >= 5) {
                MSDKLog.d("[ " + seqID + " ] getNetworkOperator " + operator + ", MCC = " + operator.substring(0, 3) + ", MNC = " + operator.substring(3));
                mccFromNetworkOperator = Integer.parseInt(operator.substring(0, 3));
                mncFromNetworkOperator = Integer.parseInt(operator.substring(3));
            }

            return this;
        }

        @NonNull
        public Builder setLocation(@NonNull CellLocation location) {
            this.cellLocation = location;
            return this;
        }

        /**
         * Combines the serving cell's CellLocation with the operator values. Returns null when a
         * null location or any type other than CdmaCellLocation or GsmCellLocation is given,
         * because instanceof is false in those cases. RSSI is never set here and stays 0.
         */
        @Nullable
        public MSDKCellInfo buildCurrent() {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();
            // Fails only when both values are non-positive; an MCC of 310 with an MNC of 0 still
            // proceeds.
            if (mccFromNetworkOperator <= 0 && mncFromNetworkOperator <= 0) {
                MSDKLog.e("[ " + seqID + " ] buildCurrent need mcc and mnc from operator !");
                return null;
            }

            msdkCellInfo.MCC = mccFromNetworkOperator;
            msdkCellInfo.MNC = mncFromNetworkOperator;
            if (cellLocation instanceof CdmaCellLocation) {
                CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) this.cellLocation;
                msdkCellInfo.CID = cdmaCellLocation.getBaseStationId();
                msdkCellInfo.LAC = cdmaCellLocation.getNetworkId();
                // For CDMA, the system ID replaces the operator MNC set just above, and the
                // base-station coordinates are copied as CdmaCellLocation reports them.
                msdkCellInfo.MNC = cdmaCellLocation.getSystemId();
                msdkCellInfo.LAT = cdmaCellLocation.getBaseStationLatitude();
                msdkCellInfo.LNG = cdmaCellLocation.getBaseStationLongitude();
            } else if (cellLocation instanceof GsmCellLocation) {
                GsmCellLocation gsmCellLocation = (GsmCellLocation) this.cellLocation;
                // GSM keeps the operator MCC and MNC and leaves LAT and LNG at 0.
                msdkCellInfo.CID = gsmCellLocation.getCid();
                msdkCellInfo.LAC = gsmCellLocation.getLac();
            } else {
                return null;
            }

            return msdkCellInfo;
        }

        /**
         * The operator values are required here, as in buildCurrent, because MCC and MNC are not
         * read from the neighbouring cell itself. RSSI comes from getRssi rather than a dBm
         * reading.
         */
        private MSDKCellInfo build(@NonNull NeighboringCellInfo cellInfo) {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();
            if (mccFromNetworkOperator <= 0 && mncFromNetworkOperator <= 0) {
                MSDKLog.e("[ " + seqID + " ] build NeighboringCellInfo need mcc and mnc from operator !");
                return null;
            }

            msdkCellInfo.MCC = mccFromNetworkOperator;
            msdkCellInfo.MNC = mncFromNetworkOperator;

            msdkCellInfo.CID = cellInfo.getCid();
            msdkCellInfo.LAC = cellInfo.getLac();
            msdkCellInfo.RSSI = cellInfo.getRssi();

            return msdkCellInfo;
        }

        /**
         * MCC and MNC come from the cell identity, not the operator. From Android P the string
         * getters are parsed, and a null string leaves the field 0; earlier versions use the int
         * getters.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        private MSDKCellInfo build(CellInfoGsm cellInfoGSM) {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();

            msdkCellInfo.LAC = cellInfoGSM.getCellIdentity().getLac();
            msdkCellInfo.CID = cellInfoGSM.getCellIdentity().getCid();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CellIdentityGsm cellIdentityGsm = cellInfoGSM.getCellIdentity();
                MSDKLog.d("[ " + seqID + " ] get CellIdentityGsm : mcc = " + cellIdentityGsm.getMccString() + ", mnc = " + cellIdentityGsm.getMncString());
                if (cellIdentityGsm.getMccString() != null) {
                    msdkCellInfo.MCC = Integer.parseInt(cellIdentityGsm.getMccString());
                }

                if (cellIdentityGsm.getMncString() != null) {
                    msdkCellInfo.MNC = Integer.parseInt(cellIdentityGsm.getMncString());
                }
            } else {
                msdkCellInfo.MCC = cellInfoGSM.getCellIdentity().getMcc();
                msdkCellInfo.MNC = cellInfoGSM.getCellIdentity().getMnc();
            }

            // The signal value is the dBm reading, stored in RSSI.
            msdkCellInfo.RSSI = cellInfoGSM.getCellSignalStrength().getDbm();

            return msdkCellInfo;
        }

        /**
         * The CDMA identity gives no MCC, so MCC stays 0 even if setOperator was called. The
         * system ID is stored as MNC and the network ID as LAC.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        private MSDKCellInfo build(CellInfoCdma cellInfoCdma) {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();

            msdkCellInfo.MNC = cellInfoCdma.getCellIdentity().getSystemId();
            msdkCellInfo.LAC = cellInfoCdma.getCellIdentity().getNetworkId();
            msdkCellInfo.CID = cellInfoCdma.getCellIdentity().getBasestationId();
            msdkCellInfo.LAT = cellInfoCdma.getCellIdentity().getLatitude();
            msdkCellInfo.LNG = cellInfoCdma.getCellIdentity().getLongitude();

            msdkCellInfo.RSSI = cellInfoCdma.getCellSignalStrength().getDbm();

            return msdkCellInfo;
        }

        /**
         * Follows the same steps as the GSM build but needs API 18, which build() checks before
         * calling it.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
        private MSDKCellInfo build(CellInfoWcdma cellInfoWcdma) {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();

            msdkCellInfo.LAC = cellInfoWcdma.getCellIdentity().getLac();
            msdkCellInfo.CID = cellInfoWcdma.getCellIdentity().getCid();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                CellIdentityWcdma cellIdentityWcdma = cellInfoWcdma.getCellIdentity();
                MSDKLog.d("[ " + seqID + " ] get CellIdentityWcdma : mcc = " + cellIdentityWcdma.getMccString() + ", mnc = " + cellIdentityWcdma.getMncString());
                if (cellIdentityWcdma.getMccString() != null) {
                    msdkCellInfo.MCC = Integer.parseInt(cellIdentityWcdma.getMccString());
                }

                if (cellIdentityWcdma.getMncString() != null) {
                    msdkCellInfo.MNC = Integer.parseInt(cellIdentityWcdma.getMncString());
                }
            } else {
                msdkCellInfo.MCC = cellInfoWcdma.getCellIdentity().getMcc();
                msdkCellInfo.MNC = cellInfoWcdma.getCellIdentity().getMnc();
            }

            msdkCellInfo.RSSI = cellInfoWcdma.getCellSignalStrength().getDbm();

            return msdkCellInfo;
        }

        /**
         * The tracking area code is stored as LAC and CI as CID. The string getters are used only
         * when SDK_INT is above P, so on P itself the int getters are read.
         */
        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        private MSDKCellInfo build(CellInfoLte cellInfoLte) {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();

            CellIdentityLte cellIdentityLte = cellInfoLte.getCellIdentity();

            msdkCellInfo.LAC = cellIdentityLte.getTac();
            msdkCellInfo.CID = cellIdentityLte.getCi();

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                MSDKLog.d("[ " + seqID + " ] get CellIdentityLte : mcc = " + cellIdentityLte.getMccString() + ", mnc = " + cellIdentityLte.getMncString());
                if (cellIdentityLte.getMccString() != null) {
                    msdkCellInfo.MCC = Integer.parseInt(cellIdentityLte.getMccString());
                }

                if (cellIdentityLte.getMncString() != null) {
                    msdkCellInfo.MNC = Integer.parseInt(cellIdentityLte.getMncString());
                }
            } else {
                msdkCellInfo.MCC = cellInfoLte.getCellIdentity().getMcc();
                msdkCellInfo.MNC = cellInfoLte.getCellIdentity().getMnc();
            }

            msdkCellInfo.RSSI = cellInfoLte.getCellSignalStrength().getDbm();

            return msdkCellInfo;
        }

        /**
         * Reached from build() after the same check that the cell's identity is a CellIdentityNr.
         * A null identity or one of another class returns an all-zero object, not null.
         */
        @RequiresApi(api = Build.VERSION_CODES.Q)
        private MSDKCellInfo buildCellInfoNr(Parcelable cellInfoNr) {
            MSDKCellInfo msdkCellInfo = new MSDKCellInfo();

            // Identity and signal strength are reached only through the reflection helpers; no NR
            // class is referenced directly in this method.
            Object cellIdentityNr = CellInfoReflection.getCellIdentity(cellInfoNr);
            if (cellIdentityNr == null || !CellIdentityNrReflection.instanceOf(cellIdentityNr.getClass())) {
                return msdkCellInfo;
            }

            // NCI goes into CID and, below, the TAC into LAC, matching the fields LTE fills.
            msdkCellInfo.CID = CellIdentityNrReflection.getNci(cellIdentityNr);
            String mnc = CellIdentityNrReflection.getMncString(cellIdentityNr);
            if (mnc != null) {
                msdkCellInfo.MNC = Integer.parseInt(mnc);
            }

            String mcc = CellIdentityNrReflection.getMccString(cellIdentityNr);
            if (mcc != null) {
                msdkCellInfo.MCC = Integer.parseInt(mcc);
            }

            msdkCellInfo.LAC = CellIdentityNrReflection.getTac(cellIdentityNr);

            // A null signal strength leaves RSSI 0 while the identity fields stay filled.
            CellSignalStrength signalStrengthNr = CellInfoReflection.getCellSignalStrength(cellInfoNr);
            if (signalStrengthNr != null) {
                msdkCellInfo.RSSI = signalStrengthNr.getDbm();
            }

            return msdkCellInfo;
        }


        /**
         * NeighboringCellInfo is matched first on any API level. From API 17 the GSM, CDMA and LTE
         * types follow, WCDMA needs API 18, and NR is recognised above P when the reflection
         * helper confirms the identity class. Any unmatched type returns null, as does a
         * non-neighbouring input below API 17.
         */
        @Nullable
        public MSDKCellInfo build() {

            if (cellInfo == null) {
                // Only logs; control falls through to the null return at the end.
                MSDKLog.e("[ " + seqID + " ] build need setCellInfo !");
            } else if (cellInfo instanceof NeighboringCellInfo) {
                return build((NeighboringCellInfo) cellInfo);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (cellInfo instanceof CellInfo) {
                    if (cellInfo instanceof CellInfoGsm) {
                        return build((CellInfoGsm) cellInfo);
                    } else if (cellInfo instanceof CellInfoCdma) {
                        return build((CellInfoCdma) cellInfo);
                    } else if (cellInfo instanceof CellInfoLte) {
                        return build((CellInfoLte) cellInfo);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        if (cellInfo instanceof CellInfoWcdma) {
                            return build((CellInfoWcdma) cellInfo);
                        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && CellInfoReflection.getCellIdentity(cellInfo) != null
                                && CellIdentityNrReflection.instanceOf(CellInfoReflection.getCellIdentity(cellInfo).getClass())) {
                            return buildCellInfoNr(cellInfo);
                        }
                    }
                } else {
                    MSDKLog.e("[ " + seqID + " ] above API 17+ need CellInfo !");
                }
            }

            // Reached by every unmatched case, including the two that logged an error.
            return null;
        }
    }
}
