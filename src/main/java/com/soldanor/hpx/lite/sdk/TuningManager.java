package com.soldanor.hpx.lite.sdk;

import android.util.Log;

import com.soldanor.hpx.lite.sdk.util.HpxRouteInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Class that manages tuning files. This is in charge of reading the config file
 * and looking up the tunings available for each route.
 * In the event a tuning does not have a name,
 * that tuning will be simply not considered a tuning for the system.
 */

class TuningManager {
    /**
     * Tag used for all log output from this class.
     */
    private static final String TAG = TuningManager.class.getSimpleName();

    // The directory all dts files will be kept in
    static final String TUNINGS_DIR = "/etc/dts/";

    // The directory were res files are kept in
    static final String RES_DIR = "res/";

    // The name of the file kept in DTS Directory that contains all tunings.
    static final String TUNINGS_FILE = "tuning_configs";

    // Boolean that checks if we have initialized the list of tunings yet
    private boolean mTuningConfigInitialized;

    // This object will contain all the tuning configurations that are parsed from the json
    private TuningConfigurations mTuningConfigs;

    /**
     * Query the list of generic tunings for a specified route.
     * This function essentially queries using a general definition of the route.
     * See {@link com.soldanor.hpx.lite.sdk.util.HpxRouteInfo} to find out what all the route objects
     * are derived from.
     *
     * If no tunings are available or if this function call from an error, an empty list will be
     * returned.
     *
     * @param route The route to query the tunings for
     * @return The list of generic tunings for the route specified. An empty list is returned if no generic tunings are available
     */
    List<TuningInfo> queryGenericTunings(HpxRouteInfo.Route route) throws IOException, GsonParseException {
        // The config file is read lazily on the first query. A missing file throws IOException
        // here on every call until a read succeeds.
        readConfigFileIfNotInitialized();

        // Stays null unless the route is known and its list was present in the JSON.
        ArrayList<TuningInfo> tunings = null;
        switch (route) {
            case LINE_OUT:
                if (mTuningConfigs.genericLineoutTunings != null) {
                    // Create a new list from the same objects from the mTuningConfigs list
                    // Also, copy the list because the removal of elements from the list shouldn't affect the list of tunings.

                    // There should be no cloning errors as the types are the same.
                    @SuppressWarnings("unchecked")
                    ArrayList<TuningInfo> cloned = (ArrayList<TuningInfo>) mTuningConfigs.genericLineoutTunings.clone();

                    // The clone is shallow. Removing entries from the returned list leaves the
                    // cached list intact, but the TuningInfo objects are shared with the cache.
                    tunings = cloned;
                }
                break;
            case BLUETOOTH:
                if (mTuningConfigs.genericBluetoothTunings != null) {
                    // Create a new list from the same objects from the mTuningConfigs list
                    // Also, copy the list because the removal of elements from the list shouldn't affect the list of tunings.

                    // There should be no cloning errors as the types are the same.
                    @SuppressWarnings("unchecked")
                    ArrayList<TuningInfo> cloned = (ArrayList<TuningInfo>) mTuningConfigs.genericBluetoothTunings.clone();
                    tunings = cloned;
                }
                break;
            case INTERNAL_SPEAKERS:
                if (mTuningConfigs.genericSpeakerTunings != null) {
                    // Create a new list from the same objects from the mTuningConfigs list
                    // Also, copy the list because the removal of elements from the list shouldn't affect the list of tunings.

                    // There should be no cloning errors as the types are the same.
                    @SuppressWarnings("unchecked")
                    ArrayList<TuningInfo> cloned = (ArrayList<TuningInfo>) mTuningConfigs.genericSpeakerTunings.clone();

                    tunings = cloned;
                }
                break;
            // Unrecognized routes fall through to the empty list below.
            default:
                Log.w(TAG, "queryGenericTunings() function called with an unrecognized route: " + route);
                break;
        }

        // If the list is still null, it means that probably something went wrong
        // so we still return an empty list so that any iterations through this list
        // will not have to null check out the list.
        if (tunings == null) {
            tunings = new ArrayList<>();
        }

        return tunings;
    }

    /**
     * Query the list of featured tunings for a specific route
     *
     * If no tunings are available or if this function call from an error, an empty list will be
     * returned.
     *
     * See {@link com.soldanor.hpx.lite.sdk.util.HpxRouteInfo} to find out what all the Route objects
     * are derived from
     *
     * @param route The route to query the tunings for
     * @return The list of featured tunings for the route specified. An empty list is returned if no featured tunings are available
     */
    List<TuningInfo> queryFeaturedTunings(HpxRouteInfo.Route route) throws IOException, GsonParseException {
        // Same lazy-load and copy rules as queryGenericTunings().
        readConfigFileIfNotInitialized();

        ArrayList<TuningInfo> tunings = null;
        switch (route) {
            case LINE_OUT:
                if (mTuningConfigs.featuredLineoutTunings != null) {
                    // Create a new list from the same objects from the mTuningConfigs list
                    // Also, copy the list because the removal of elements from the list shouldn't affect the list of tunings.

                    @SuppressWarnings("unchecked")
                    ArrayList<TuningInfo> cloned = (ArrayList<TuningInfo>) mTuningConfigs.featuredLineoutTunings.clone();

                    tunings = cloned;
                }
                break;
            case BLUETOOTH:
                if (mTuningConfigs.featuredBluetoothTunings != null) {
                    // Create a new list from the same objects from the mTuningConfigs list
                    // Also, copy the list because the removal of elements from the list shouldn't affect the list of tunings.
                    @SuppressWarnings("unchecked")
                    ArrayList<TuningInfo> cloned = (ArrayList<TuningInfo>) mTuningConfigs.featuredBluetoothTunings.clone();

                    tunings = cloned;
                }
                break;
            case INTERNAL_SPEAKERS:
                if (mTuningConfigs.featuredSpeakerTunings != null) {
                    // Create a new list from the same objects from the mTuningConfigs list
                    // Also, copy the list because the removal of elements from the list shouldn't affect the list of tunings.
                    @SuppressWarnings("unchecked")
                    ArrayList<TuningInfo> cloned = (ArrayList<TuningInfo>) mTuningConfigs.featuredSpeakerTunings.clone();

                    tunings = cloned;
                }
                break;
            default:
                Log.w(TAG, "queryFeaturedTunings() function called with an unrecognized route: " + route);
                break;
        }

        // If the list is still null, it means that probably something went wrong
        // so we still return an empty list so that any iterations through this list
        // will not have to null check out the list.
        if (tunings == null) {
            tunings = new ArrayList<>();
        }

        return tunings;
    }

    /**
     * Looks up a tuning by uid for a route. The generic list is searched before the featured one,
     * so if both hold the same uid the generic entry wins. Returns null when nothing matches or
     * the route is unrecognized.
     */
    TuningInfo getTuningInfo(HpxRouteInfo.Route route, int uid) throws IOException, GsonParseException {
        readConfigFileIfNotInitialized();

        TuningInfo tuning = null;
        switch (route) {
            case LINE_OUT:
                tuning = findTuningById(mTuningConfigs.genericLineoutTunings, uid);
                if (tuning == null) {
                    tuning = findTuningById(mTuningConfigs.featuredLineoutTunings, uid);
                }
                break;
            case BLUETOOTH:
                tuning = findTuningById(mTuningConfigs.genericBluetoothTunings, uid);
                if (tuning == null) {
                    tuning = findTuningById(mTuningConfigs.featuredBluetoothTunings, uid);
                }
                break;
            case INTERNAL_SPEAKERS:
                // Try and find the UID from the featured and generic speaker listing
                tuning = findTuningById(mTuningConfigs.genericSpeakerTunings, uid);
                if (tuning == null) {
                    tuning = findTuningById(mTuningConfigs.featuredSpeakerTunings, uid);
                }

                // If we didn't find the UID from above, it means we have to go check if this is the unknown speaker
                // param that was being referenced. Otherwise, the speaker is not in the database and is missing some
                // type of reference.
                if (tuning == null && mTuningConfigs.unknownSpeaker != null) {
                    // unknownSpeaker is matched by uid only and never went through the
                    // nameless-tuning filter, so it can be returned without a name.
                    if (uid == mTuningConfigs.unknownSpeaker.getUid()) {
                        tuning = mTuningConfigs.unknownSpeaker;
                    } else {
                        tuning = null;
                    }
                }
                break;
            default:
                Log.w(TAG, "getTuningInfo() function called with an unrecognized route: " + route);
                break;
        }

        return tuning;
    }

    /**
     * Remove all tunings from the list generated from the config file that has no name.
     */
    private void removeTuningsWithoutName() {
        // Only these six lists are filtered; unknownSpeaker is kept as parsed.
        removeTuningsWithoutName(mTuningConfigs.genericLineoutTunings);
        removeTuningsWithoutName(mTuningConfigs.featuredLineoutTunings);

        removeTuningsWithoutName(mTuningConfigs.genericBluetoothTunings);
        removeTuningsWithoutName(mTuningConfigs.featuredBluetoothTunings);

        removeTuningsWithoutName(mTuningConfigs.genericSpeakerTunings);
        removeTuningsWithoutName(mTuningConfigs.featuredSpeakerTunings);
    }

    /**
     * Remove all the tunings without name from the list.
     *
     * @param tunings The list to remove tunings from
     */
    private void removeTuningsWithoutName(ArrayList<TuningInfo> tunings) {
        if (tunings != null && !tunings.isEmpty()) {
            // Remove all unnamed tunings from the current list
            for (int i = 0, size = tunings.size(); i < size; i++) {
                // Only null or exactly empty names are removed; a name of spaces is kept.
                if (tunings.get(i).getName() == null || tunings.get(i).getName().equals("")) {
                    tunings.remove(i);
                    size--; //Subtract one off of size because we now have one less
                    i--; //Subtract one more because we just removed an element from the list and thus need to go back one
                }
            }
        }
    }

    /**
     * A null list yields null. When several entries share a uid, the first in list order is
     * returned.
     */
    private TuningInfo findTuningById(List<TuningInfo> list, int uid) {
        if (list != null) {
            for (TuningInfo tuning : list) {
                if (tuning.getUid() == uid) {
                    return tuning;
                }
            }
        }

        return null;
    }

    /**
     * Reads the config file only if it is not initialized
     *
     * @throws IOException if the config file cannot be read
     * @throws GsonParseException if the config file cannot be parsed
     */
    private void readConfigFileIfNotInitialized() throws IOException, GsonParseException {
        // The flag is set only after a successful parse and filter. Any exception leaves it false,
        // so the next query retries the whole read.
        if (!mTuningConfigInitialized) {
            Log.d(TAG, "Tuning config file has not been initialized yet. Initializing");

            FileReader tuningFileReader = null;
            BufferedReader tuningReader = null;
            // Fixed path: "/etc/dts/tuning_configs".
            String tuningConfigFile = TUNINGS_DIR + TUNINGS_FILE;

            try {
                tuningFileReader = new FileReader(tuningConfigFile);
                tuningReader = new BufferedReader(tuningFileReader);
                final Gson gson = new Gson();

                // Gson returns null for an empty document. JSON keys with no matching field are
                // ignored, and fields with no matching key stay null, which is why every list is
                // null-checked.
                mTuningConfigs = gson.fromJson(tuningReader, TuningConfigurations.class);
                if (mTuningConfigs == null) {
                    throw new GsonParseException("Tuning config file is empty");
                }

                //We need to remove all these tuning files in the list that has no name
                removeTuningsWithoutName();

                mTuningConfigInitialized = true;
            } catch (JsonParseException e) {
                Log.wtf(TAG, "JSON failed to parse due to bad format: " + e.toString());
                throw new GsonParseException("JSON failed to parse due to bad format: " + e.toString());
            } finally {
                // We are closing the file reader and buffered reader in the order of buffered reader first then file reader.
                try {
                    // Closing the BufferedReader also closes the FileReader it wraps. The second
                    // close is needed when the BufferedReader was never created.
                    if (tuningReader != null) {
                        tuningReader.close();
                    }

                    if (tuningFileReader != null) {
                        tuningFileReader.close();
                    }
                } catch (IOException e) {
                    // Errors while closing the readers are ignored
                }
            }
        }
    }

    /**
     * Gson fills these by field name, so renaming a field breaks the match with its key in
     * tuning_configs.
     */
    class TuningConfigurations {
        ArrayList<TuningInfo> genericSpeakerTunings;
        ArrayList<TuningInfo> featuredSpeakerTunings;
        ArrayList<TuningInfo> genericLineoutTunings;
        ArrayList<TuningInfo> featuredLineoutTunings;
        ArrayList<TuningInfo> genericBluetoothTunings;
        ArrayList<TuningInfo> featuredBluetoothTunings;
        TuningInfo unknownSpeaker;
    }
}
