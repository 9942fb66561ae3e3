/*
 * Holds two lists that Gson maps from the JSON keys distinct_sources and all_source_data, with
 * plain getters and setters. Both start null and stay null until a setter runs or the JSON
 * supplies them.
 */
package software.talrolor.hackerdefenser.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Result {

    @Expose
    @SerializedName("distinct_sources")
    private List<String> distinctSources = null;
    @Expose
    @SerializedName("all_source_data")
    private List<AllSourceDatum> allSourceData = null;

    public List<String> getDistinctSources() {
        return distinctSources;
    }

    public void setDistinctSources(List<String> distinctSources) {
        this.distinctSources = distinctSources;
    }

    public List<AllSourceDatum> getAllSourceData() {
        return allSourceData;
    }

    public void setAllSourceData(List<AllSourceDatum> allSourceData) {
        this.allSourceData = allSourceData;
    }

}
