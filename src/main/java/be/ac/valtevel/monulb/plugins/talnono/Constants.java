/*
 * Shared constants; BIOMETRIC_SENSOR_MAX_TRIES caps retries in BiometricsHelper.
 */
package be.ac.valtevel.monulb.plugins.talnono;

public interface Constants {
  String SCAN_RESULT = "a";

  // Biometric Config
  int BIOMETRIC_SENSOR_MAX_TRIES = 3;
}
