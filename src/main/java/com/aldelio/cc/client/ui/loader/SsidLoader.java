/*
 * Builds the list of Wi-Fi network names to offer. It starts a scan, takes the names from the scan
 * results, then appends configured networks that are not already present.
 */
package com.aldelio.cc.client.ui.loader;

import android.content.Context;

import com.aldelio.cc.client.ComicCafeApplication;

import java.util.List;

public class SsidLoader extends BaseLoader<List<String>> {

  public SsidLoader(Context context) {
    super(context);
  }

  @Override
  public List<String> loadInBackground() {
    return this.load();
  }

  public List<String> load() {
    ComicCafeApplication.startWifiScan();
    List<String> detectedNetwork = ComicCafeApplication.getScanResultSsids();
    // The contains check stops a configured name from being added twice, but duplicates already in
    // the scan list remain.
    for(String configuredNetwork : ComicCafeApplication.getConfiguredSsids()) {
      if(detectedNetwork.contains(configuredNetwork) == false) detectedNetwork.add(configuredNetwork);
    }
    return detectedNetwork;
  }
}
