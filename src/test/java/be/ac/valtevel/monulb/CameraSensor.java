package be.ac.valtevel.monulb;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.UseCase;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.LifecycleOwner;

import com.google.zxing.WriterException;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * The device's back camera for the host, which has none: CameraX binds the use cases to it, and
 * the image analysis that is bound gets the frames that the user holds up to it.
 */
@Implements(value = ProcessCameraProvider.class, isInAndroidSdk = false)
public class CameraSensor {
    /**
     * Static so that show(), which has no provider at hand, can reach the analysis. It is null
     * before any bind and after unbindAll, and then show() drops the frame.
     */
    private static ImageAnalysis analysis;

    @Implementation
    protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        for (UseCase useCase : useCases) {
            if (useCase instanceof ImageAnalysis) {
                analysis = (ImageAnalysis) useCase;
            }
        }
        return null;
    }

    @Implementation
    protected void unbindAll() {
        analysis = null;
    }

    /** The user holds a QR code of the text up to the camera (a frame with no code for null). */
    public static void show(String text) throws WriterException {
        if (analysis == null) {
            return;
        }
        // These are private fields of CameraX's ImageAnalysis, set by setAnalyzer. If they are
        // renamed, getField throws.
        ImageAnalysis.Analyzer analyzer = ReflectionHelpers.getField(analysis, "mSubscribedAnalyzer");
        Executor executor = ReflectionHelpers.getField(analysis, "mSubscribedAnalyzerExecutor");
        LuminanceFrame frame = new LuminanceFrame(text, 240, 16);
        // The analyzer runs on its own executor, as CameraX runs it.
        executor.execute(() -> analyzer.analyze(frame));
    }
}
