/*
 * Fills a configuration with defaults for the selfie flow, keyed by lowercase property names.
 * Flags are the strings YES or NO, numbers are strings, texts come from string resources and
 * colours go through putColor as resolved ints. Two queries at the end split live-photo mode by
 * whether a challenge token is present.
 */
package com.talbetro.vdphotoselfiecapture.config;

import android.content.res.Resources;

import com.talbetro.vdphotoselfiecapture.R;
import com.zenratro.config.Configuration;
import com.zenratro.config.PropertyNameNotFoundException;

/**
 * Settings of the selfie capture with their defaults: texts and colours from the resources, the
 * rest as plain values.
 */
public final class VDPhotoSelfieConfiguration extends Configuration {

    /**
     * Resources are read once here, so texts and colours follow the locale and resources in effect
     * when the object is built.
     */
    public VDPhotoSelfieConfiguration(final Resources res) {
        // start and activity
        put("showtutorial", "NO");
        // Read by the tutorial activity through getDisplayOrientation, which falls back to
        // portrait on a missing or invalid value.
        put("screenorientation", "portrait");
        put("loggerfactoryclass", "");
        // livephoto and jws_token together choose the mode tested by isSelfieAlive and
        // isSelfieAlivePro.
        put("livephoto", "NO");
        put("showselfie", "YES");
        // Empty by default, so turning livephoto on alone selects the smile check rather than the
        // challenge.
        put("jws_token", "");

        // capture
        put("facing", "front");
        put("closebutton", "YES");
        // closebuttonimage, continuebuttonicon and repeatbuttonicon default to the literal string
        // undefined, not to an empty string.
        put("closebuttonimage", "undefined");
        put("fixedoval", "YES");
        put("mobileoval", "NO");
        put("orientationopacity", "YES");
        put("smartselfie", "NO");
        put("imagequality", "high");
        put("qualitylevel", "high");
        put("smiletimeout", "YES");
        // Both counts are stored as strings; with the defaults the warning value 5 is below the
        // timeout 10.
        put("smiletimeoutseconds", "10");
        put("smilewarningseconds", "5");
        put("infoalertshow", "NO");
        put("infoalert", res.getString(R.string.vd_photo_info_alert));
        // Left empty, unlike infoalert, which has a resource text.
        put("infoalerttitle", "");
        put("permissionrefused", res.getString(R.string.vd_photo_permission_camera));
        put("permissionrefusedtitle", res.getString(R.string.vd_photo_permission_required));
        put("positivebuttontext", res.getString(R.string.vd_photo_like));
        put("fixedovaltextalmostfinished", res.getString(R.string.vd_photo_please_wait));
        put("fixedovaltextfacecorrect", res.getString(R.string.vd_photo_selfie_help_text));
        put("fixedovaltextfacenotfound", res.getString(R.string.vd_photo_no_face));
        put("fixedovaltextfacenotcentered", res.getString(R.string.vd_photo_center_face_text));
        put("fixedovaltextdown", res.getString(R.string.vd_photo_fixed_oval_down));
        put("fixedovaltextup", res.getString(R.string.vd_photo_fixed_oval_up));
        // Left empty, with no resource text.
        put("livephotonotavailable", "");
        // Shares its resource with selfiengaserroralertdescription below.
        put("challengeerrortext", res.getString(R.string.vd_photo_ngas_alert_error_description));
        put("challengerighttext", res.getString(R.string.vd_photo_movement_right));
        put("challengelefttext", res.getString(R.string.vd_photo_movement_left));
        put("challengetoptext", res.getString(R.string.vd_photo_movement_top));
        put("challengebottomtext", res.getString(R.string.vd_photo_movement_bottom));
        put("challengecentertext", res.getString(R.string.vd_photo_movement_center));
        put("selfiengaserroralerttitle", res.getString(R.string.vd_photo_ngas_alert_error_title));
        put("selfiengaserroralertdescription", res.getString(R.string.vd_photo_ngas_alert_error_description));
        put("selfiengaserroralertstep1", res.getString(R.string.vd_photo_ngas_alert_error_step1));
        put("selfiengaserroralertstep2", res.getString(R.string.vd_photo_ngas_alert_error_step2));
        put("selfiengaserroralertstep3", res.getString(R.string.vd_photo_ngas_alert_error_step3));
        put("selfiengaserroralertbuttontext", res.getString(R.string.vd_photo_ngas_alert_error_button));
        // These colours come from resource ints through putColor, not from hex strings.
        putColor("facedetectedokcolor", res.getColor(R.color.vd_photo_selfie_green));
        putColor("facedetectednotcenteredcolor", res.getColor(R.color.vd_photo_selfie_red));
        putColor("textbackgroundcolor", res.getColor(R.color.vd_photo_black_overlay));

        // review screen
        put("checkselfietext", res.getString(R.string.vd_photo_check_selfie_text));
        put("continuebuttontext", res.getString(R.string.vd_photo_continue_text));
        put("repeatbuttontext", res.getString(R.string.vd_photo_repeat_text));
        put("userinfo", res.getString(R.string.vd_photo_user_info));
        put("continuebuttonicon", "undefined");
        put("repeatbuttonicon", "undefined");
        // Put as a hex string through put, unlike the neighbouring colours, which go through
        // putColor with resource ints.
        put("popupvalidationtextcolor", "#FFFFFF");
        putColor("checkselfiebackgroundcolor", res.getColor(R.color.vd_photo_white));
        putColor("checkselfietextcolor", res.getColor(R.color.vd_photo_black));
        putColor("continuebuttonbackgroundcolor", res.getColor(R.color.vd_photo_colorPrimary));
        putColor("continuebuttontextcolor", res.getColor(R.color.vd_photo_white));
        putColor("repeatbuttonbackgroundcolor", res.getColor(R.color.vd_photo_white));
        putColor("repeatbuttontextcolor", res.getColor(R.color.vd_photo_colorPrimary));
        putColor("popupvalidationbackgroundcolor", res.getColor(R.color.vd_photo_dialogBackground));

        // tutorial
        put("veridaslogoshow", "NO");
        put("selfietutorialgeneraltitle", res.getString(R.string.vd_photo_selfie_tutorial_general_title));
        put("selfietutorialstep1title", res.getString(R.string.vd_photo_selfie_tutorial_step1_title));
        put("selfietutorialdescription1", res.getString(R.string.vd_photo_selfie_tutorial_step1_description));
        put("selfietutorialstep2title", res.getString(R.string.vd_photo_selfie_tutorial_step2_title));
        put("selfietutorialdescription2", res.getString(R.string.vd_photo_selfie_tutorial_step2_description));
        // The third step has an ngas variant and a smile variant, both given defaults here.
        put("selfiengastutorialstep3title", res.getString(R.string.vd_photo_selfie_tutorial_ngas_step3_title));
        put("selfiengastutorialdescription3", res.getString(R.string.vd_photo_selfie_tutorial_ngas_step3_description));
        put("selfiesmiletutorialstep3title", res.getString(R.string.vd_photo_selfie_tutorial_smile_step3_title));
        put("selfiesmiletutorialdescription3", res.getString(R.string.vd_photo_selfie_tutorial_smile_step3_description));
        // Shares its resource with continuebuttontext on the review screen.
        put("selfietutorialcontinuebuttontext", res.getString(R.string.vd_photo_continue_text));
        put("selfietutorialstepbuttonnexttext", res.getString(R.string.vd_photo_next_button));
        put("selfietutorialstepbuttonprevioustext", res.getString(R.string.vd_photo_previous_button));
        putColor("selfietutorialbackgroundcolor", res.getColor(R.color.vd_photo_white));
        putColor("selfietutorialgeneraltitlecolor", res.getColor(R.color.vd_photo_title_colors));
        putColor("selfietutorialsteptitlecolor", res.getColor(R.color.vd_photo_title_colors));
        putColor("selfietutorialdescriptioncolor", res.getColor(R.color.vd_photo_secundary_help_gray_color));
        putColor("selfietutorialcurrentpointcolor", res.getColor(R.color.vd_photo_colorAccent));
        putColor("selfietutorialcontinuebuttonfirstgradientcolor", res.getColor(R.color.vd_photo_colorPrimary));
        putColor("selfietutorialcontinuebuttonsecondgradientcolor", res.getColor(R.color.vd_photo_colorPrimaryDark));
        putColor("selfietutorialcontinuebuttontextcolor", res.getColor(R.color.vd_photo_white));
        putColor("selfietutorialstepbuttonnexttextcolor", res.getColor(R.color.vd_photo_colorPrimary));
        putColor("selfietutorialstepbuttonprevioustextcolor", res.getColor(R.color.vd_photo_colorPrimary));
    }

    /**
     * Live photo without a challenge token: the smile check.
     */
    public boolean isSelfieAlive() throws PropertyNameNotFoundException {
        // Both queries read the same two keys, so at most one can be true. With the defaults
        // (livephoto NO) both are false; with livephoto YES and an empty token only this one
        // holds.
        return getBoolean("livephoto") && getString("jws_token").isEmpty();
    }

    /**
     * Live photo with a challenge token: the head-movement challenge.
     */
    public boolean isSelfieAlivePro() throws PropertyNameNotFoundException {
        // With livephoto YES and any non-empty token, only this one holds.
        return getBoolean("livephoto") && !getString("jws_token").isEmpty();
    }
}
