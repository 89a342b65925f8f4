/*
 * Holds package lists read from the optimizer.dat asset, in one shared, lazily created instance.
 * getInstance creates the object, and the list fields stay null until loadConfig is called and
 * succeeds.
 */
package com.obrilia.kakaclean.model;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import com.obrilia.kakaclean.util.CommonUtil;

import org.json.JSONObject;

public class OptimizerConfig {
    private static OptimizerConfig instance = null;

    public ArrayList<String> musicPackages;
    public ArrayList<String> nc1Packages;
    public ArrayList<String> nc2Packages;
    public ArrayList<String> criticalPackages;
    /**
     * Uids are kept as strings, as read from the criticalUid array.
     */
    public ArrayList<String> criticalUids;
    public ArrayList<String> groups;
    public int version;
    public ArrayList<String> nonCriticalPackages;

    private OptimizerConfig() {

    }

    public static OptimizerConfig getInstance() {
        if (instance == null) {
            instance = new OptimizerConfig();
        }
        return instance;
    }

    /**
     * Lines are joined without line breaks and then parsed as one JSON object. Fields are set in
     * order from version to nonCriticalPackage. If a key is missing or the asset cannot be read,
     * the exception is printed. In that case the fields set before the failure keep their new
     * values, and the rest keep their old ones.
     */
    public void loadConfig(Context context) {
        try {
            InputStream is = context.getAssets().open("optimizer.dat");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            String configStr = "";
            String s;//temp string
            while ((s = reader.readLine()) != null) {
                configStr = configStr + s;
            }
            reader.close();
            JSONObject config = new JSONObject(configStr);
            this.version = config.getInt("version");
            this.musicPackages = CommonUtil.jsonArrayToList(config.getJSONArray("music"));
            this.nc1Packages = CommonUtil.jsonArrayToList(config.getJSONArray("nc1"));
            this.nc2Packages = CommonUtil.jsonArrayToList(config.getJSONArray("nc2"));
            this.criticalPackages = CommonUtil.jsonArrayToList(config.getJSONArray("criticalPackage"));
            this.criticalUids = CommonUtil.jsonArrayToList(config.getJSONArray("criticalUid"));
            this.groups = CommonUtil.jsonArrayToList(config.getJSONArray("group"));
            this.nonCriticalPackages = CommonUtil.jsonArrayToList(config.getJSONArray("nonCriticalPackage"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
