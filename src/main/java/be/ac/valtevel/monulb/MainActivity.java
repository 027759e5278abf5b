/*
 * Starts the Capacitor bridge activity, registering the TalnoNo plugin before super.onCreate
 * builds the bridge.
 */
package be.ac.valtevel.monulb;

import android.os.Bundle;

import be.ac.valtevel.monulb.plugins.talnono.TalnoNoPlugin;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    this.registerPlugin(TalnoNoPlugin.class);
    super.onCreate(savedInstanceState);
  }
}
