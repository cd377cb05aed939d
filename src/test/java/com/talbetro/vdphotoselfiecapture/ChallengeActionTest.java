package com.talbetro.vdphotoselfiecapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.mlkit.vision.face.Face;
import com.talbetro.vdphotoselfiecapture.api.model.Action;
import com.talbetro.vdphotoselfiecapture.api.model.Action.AccomplishStatus;
import com.talbetro.vdphotoselfiecapture.api.model.Parameters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The movement checks of a challenge action. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeActionTest {

    private final SelfieCaptureFragment fragment = new SelfieCaptureFragment();

    private static Action action(String direction) {
        Action action = new Action("move", Action.TYPE.MOVE_HEAD_AND_BACK, new Parameters(direction));
        action.setTimeoutSeconds(600);
        return action;
    }

    /** The status after the given number of frames with the head at pitch x, yaw y. */
    private AccomplishStatus frames(Action action, int count, float x, float y) {
        AccomplishStatus status = null;
        for (int i = 0; i < count; i++) {
            status = action.checkFaceAction(fragment, new Face(x, y), null, null, null, null);
        }
        return status;
    }

    @Test
    public void headMovedAsAskedAndBackAccomplishesTheAction() {
        Action left = action("left");
        // 3 frames at the target (the default threshold) start the way back, 4 at the centre end it
        assertEquals(AccomplishStatus.NOT_ACCOMPLISHED, frames(left, 2, 0f, 30f));
        assertEquals(AccomplishStatus.RETURNING_TO_CENTER, frames(left, 1, 0f, 30f));
        assertEquals(AccomplishStatus.NOT_ACCOMPLISHED, frames(left, 3, 0f, 0f));
        assertEquals(AccomplishStatus.ACCOMPLISHED, frames(left, 1, 0f, 0f));
        assertTrue(left.getWebVTTEndTime() >= left.getWebVTTStartTime());
    }

    @Test
    public void headMovedTheOtherWayIsAWrongMovementAndTimeRunsOut() throws Exception {
        Action left = action("left");
        assertEquals(AccomplishStatus.NOT_ACCOMPLISHED, frames(left, 10, 0f, -30f));
        assertEquals(AccomplishStatus.WRONG_MOVEMENT, frames(left, 1, 0f, -30f));
        left.resetParameters();
        assertEquals("a retry starts from clean counts", AccomplishStatus.NOT_ACCOMPLISHED, frames(left, 1, 0f, -30f));
        left.setTimeoutSeconds(0);
        left.resetParameters();
        frames(left, 1, 0f, 0f);
        Thread.sleep(2);
        assertEquals(AccomplishStatus.TIMEOUT, frames(left, 1, 0f, 0f));
    }

    @Test
    public void returnPhaseFollowsTheDirectionAskedEvenFromTheDeadZone() {
        Action top = action("top");
        // head up but turned 20 degrees: the dead zone, counted towards the target
        assertEquals(AccomplishStatus.RETURNING_TO_CENTER, frames(top, 3, 20f, 20f));
        // still up on the way back from the top is no error
        assertEquals(AccomplishStatus.NOT_ACCOMPLISHED, frames(top, 12, 20f, 0f));
        assertEquals(AccomplishStatus.ACCOMPLISHED, frames(top, 4, 0f, 0f));
    }
}
