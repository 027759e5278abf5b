package be.ac.valtevel.monulb;

import static org.junit.Assert.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBiometricPrompt;

/**
 * The app's start on this host: {@code mvn -q test -Dtest=HostRun -Dcalls=FILE}. Each line of
 * FILE is a call of the page, {"method": "...", "options": {...}}, or a device action,
 * {"biometric": "success" | "fail" | "cancel" | "dismissed"} (the user's cancel; the system's, as
 * when the device locks), {"permission": "deny" | "grant"}
 * (the system's permission dialog), {"camera": "TEXT"} (the user holds a QR code of TEXT up to
 * the camera; null for a frame with no code) or {"app": "reopen"} (the user leaves the app and
 * comes back to it). Every answer and event that the bridge sends back
 * to the page is printed, one JSON object a line.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {BiometricSensor.class, CameraSensor.class})
public class HostRun {

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        // Without -Dcalls the run fails at once with this message.
        assertNotNull("give the file of calls with -Dcalls=FILE", calls);
        BridgeHost host = new BridgeHost(line -> System.out.println(line));
        // Blank lines are skipped. Any other line must be one JSON object, or the run stops on a
        // JSONException.
        for (String text : Files.readAllLines(Paths.get(calls))) {
            if (text.isBlank()) {
                continue;
            }
            JSONObject line = new JSONObject(text);
            // optString gives "" for a missing key, so a line without "biometric", or with an
            // unknown value, triggers no sensor action.
            String biometric = line.optString("biometric");
            if (biometric.equals("success")) {
                BiometricSensor.recognise();
            } else if (biometric.equals("fail")) {
                ShadowBiometricPrompt.failCurrentSessionOnce();
            } else if (biometric.equals("cancel")) {
                BiometricSensor.cancelByUser();
            } else if (biometric.equals("dismissed")) {
                ShadowBiometricPrompt.cancelCurrentSession();
            }
            // One line may carry several keys. The device actions are applied first and the call
            // last, so a prompt or permission is answered before a call on the same line.
            if (line.optString("app").equals("reopen")) {
                host.backgroundAndForeground();
            }
            if (line.has("camera")) {
                CameraSensor.show(line.isNull("camera") ? null : line.getString("camera"));
            }
            if (line.has("permission")) {
                // Any value other than "grant" denies.
                host.answerPermission(line.getString("permission").equals("grant"));
            }
            if (line.has("method")) {
                // A missing "options", or one that is not an object, is sent as an empty object.
                host.call(line.getString("method"), line.optJSONObject("options") != null ? line.getJSONObject("options") : new JSONObject());
            } else {
                // Lines without a call let the bridge settle, so their events are printed before
                // the next line is read.
                host.settle(BridgeHost.QUIET, 300);
            }
        }
        // A last, longer settle prints the answers still pending before the host closes.
        host.settle(BridgeHost.QUIET, 500);
        host.close();
    }
}
