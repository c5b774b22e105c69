/*
 * Wraps a Camera2 camera info object to expose its camera ID. fromCameraInfo unwraps a generic
 * CameraInfo, checks that the inner implementation is the Camera2 kind, and returns a Camera2Info
 * obtained from it.
 */
package camera;

import androidx.camera.camera2.internal.n0_2;
import androidx.camera.core.impl.b0_2;

import core.CameraInfo;

import util.Preconditions;

public final class Camera2Info {


    private final n0_2 camera2Info;


    public Camera2Info(n0_2 camera2Info) {
        this.camera2Info = camera2Info;
    }


    public static Camera2Info fromCameraInfo(CameraInfo cameraInfo) {
        b0_2 cameraInfoImpl = ((b0_2) cameraInfo).d();
        // Rejecting any other implementation here keeps the cast on the next line from failing.
        Preconditions.checkArgument(cameraInfoImpl instanceof n0_2,
                "CameraInfo doesn't contain Camera2 implementation.");
        return ((n0_2) cameraInfoImpl).l();
    }


    public String getCameraId() {
        return camera2Info.b();
    }
}
