/*
 * Fills a Configuration with the document capture's defaults in one constructor and reads back the
 * onlyobverse setting in two forms. Texts and most colours come from the Resources passed in and
 * are resolved at construction; flags are the strings YES or NO, and numbers are stored as text.
 * isOnlyObverseBooleanAndTrue and getOnlyObverseDocuments both go through onlyObverse, so each of
 * them handles a missing or padded value the same way.
 */
package com.talbetro.vddocumentcapture.config;

import android.content.res.Resources;

import com.talbetro.vddocumentcapture.R;
import com.zenratro.config.Configuration;
import com.zenratro.config.PropertyNameNotFoundException;

import java.util.Arrays;
import java.util.List;

/**
 * Settings of the document capture with their defaults: texts and colours from the resources,
 * the rest as plain values.
 */
public final class VDDocumentConfiguration extends Configuration {

	/**
	 * Every string and colour is resolved from res once, here, so the values follow the resources
	 * of the context that built the configuration and not any later change.
	 */
	public VDDocumentConfiguration(final Resources res) {
		// start and activity
		put("showtutorial", "NO");
		// The tutorial and the capture screen read separate orientation keys, and both default to
		// portrait.
		put("tutorialscreenorientation", "portrait");
		put("screenorientation", "portrait");
		put("loggerfactoryclass", "");
		// Numeric settings such as this 30 are stored as text, so whoever reads them has to parse
		// the string.
		put("secondsWithoutPicture", "30");
		put("showdocument", "NO");
		// The flash defaults differ by side: YES for the obverse and NO for the reverse.
		put("obverseflash", "YES");
		put("reverseflash", "NO");
		// YES, NO or a ';' list of the document ids captured obverse only
		put("onlyobverse", "NO");
		// The help text is the first value taken from the resources; every setting above it is a
		// literal string.
		put("userHelpText", res.getString(R.string.vd_document_user_help_text));

		// capture
		put("alertstyle", "white");
		put("facing", "back");
		put("megapixels", "8");
		put("priority", "capture");
		put("drawrectangle", "YES");
		put("onpicturevibration", "NO");
		put("evaluation_app_bidi_retrieval", "NO");
		put("cutimage", "NO");
		put("cut_screen", "NO");
		// The detection delays default to 1 for each side, while the advanced-detection delays
		// below default to 6.
		put("obversedetectiondelay", "1");
		put("reversedetectiondelay", "1");
		put("advanceddetectionenabled", "NO");
		put("advanceddetectiondeferred", "YES");
		put("advanceddetectionobversedelay", "6");
		put("advanceddetectionreversedelay", "6");
		// The shutter-button timings are kept per side, 10 each, with 5 for its message.
		put("secondswithoutshutterbuttonobverse", "10");
		put("secondswithoutshutterbuttonreverse", "10");
		put("secondswithshutterbuttonmessage", "5");
		put("shutterbuttonshow", "NO");
		put("capturebrightsdetectionenabled", "NO");
		put("brightshelp", "NO");
		put("infoalertshow", "NO");
		put("closebutton", "YES");
		put("closebuttonimage", "undefined");
		put("arrows", "YES");
		put("fixedrectangle", "YES");
		put("fixedtemplate", "YES");
		put("flashwaitingalertanimationimage", "undefined");
		put("flashwaitingalertstyle", "ZenratroProgressDialog");
		put("brightshelptext", res.getString(R.string.vd_document_avoid_brights));
		put("cameraerroralert", res.getString(R.string.vd_document_camera_error_alert));
		put("cameraerroralerttitle", res.getString(R.string.vd_document_camera_error_alert_title));
		put("flashwaitingalert", res.getString(R.string.vd_document_capture_with_flash));
		put("infoalert", res.getString(R.string.vd_document_info_alert));
		put("infoalertpass", res.getString(R.string.vd_document_info_alert_passport));
		put("infoalerttitle", res.getString(R.string.vd_document_help_dialog_title));
		// The passport and non-passport info titles share one string resource, so by default both
		// read the same.
		put("infoalerttitlepass", res.getString(R.string.vd_document_help_dialog_title));
		put("permissionrefused", res.getString(R.string.vd_document_camera_request));
		put("permissionrefusedtitle", res.getString(R.string.vd_document_camera_access));
		put("positivebuttontext", res.getString(R.string.vd_document_help_dialog_positive_button));
		put("repeatnoflashalert", res.getString(R.string.vd_document_repeat_no_flash_alert));
		put("repeatnoflashalerttitle", res.getString(R.string.vd_document_repeat_no_flash_alert_title));
		put("requirementsalertmessage", res.getString(R.string.vd_document_hardware_requirements_message));
		put("requirementsalerttitle", res.getString(R.string.vd_document_hardware_requirements_title));
		put("obversenotfoundtext", res.getString(R.string.vd_document_obverse_not_found_text));
		put("reversenotfoundtext", res.getString(R.string.vd_document_reverse_not_found_text));
		put("passportnotfoundtext", res.getString(R.string.vd_document_passport_not_found));
		put("documentveryclose", res.getString(R.string.vd_document_document_very_close));
		put("documentveryfar", res.getString(R.string.vd_document_document_very_far));
		put("shutterbuttonmessage", res.getString(R.string.vd_document_shutter_button_message));
		// Colours are stored with putColor as the int that res.getColor resolves, not as text.
		putColor("brightshelpcirclecolor", res.getColor(R.color.vd_document_white));
		putColor("brightshelpcolor", res.getColor(R.color.vd_document_black_overlay));
		putColor("documentdetectedveryclosecolor", res.getColor(R.color.vd_document_very_close));
		putColor("documentdetectedveryfarcolor", res.getColor(R.color.vd_document_very_far));
		putColor("documentdetectedoklevel1color", res.getColor(R.color.vd_document_color_accent));
		putColor("documentdetectedoklevel2color", res.getColor(R.color.vd_document_middle));
		putColor("documentdetectedoklevel3color", res.getColor(R.color.vd_document_far));
		putColor("flashwaitingalerttextcolor", res.getColor(R.color.vd_document_white));
		putColor("shutterbuttonbackgroundcolor", res.getColor(R.color.vd_document_white));
		putColor("shutterbuttonbordercolor", res.getColor(R.color.vd_document_color_primary));
		putColor("shutterbuttonmessagebackgroundcolor", res.getColor(R.color.vd_document_black_overlay));
		putColor("shutterbuttonmessagetextcolor", res.getColor(R.color.vd_document_white));
		putColor("capturebackgroundcolor", res.getColor(R.color.vd_document_transparent_grey));
		putColor("textbackgroundcolor", res.getColor(R.color.vd_document_black_overlay));
		putColor("tickcirclecolor", res.getColor(R.color.vd_document_dialog_background));
		putColor("tickcolor", res.getColor(R.color.vd_document_white));
		putColor("arrowcolor1", res.getColor(R.color.vd_document_color_primary_dark));
		putColor("arrowcolor2", res.getColor(R.color.vd_document_color_primary));
		putColor("arrowcolor3", res.getColor(R.color.vd_document_color_accent));
		putColor("arrowcolor4", res.getColor(R.color.vd_document_middle));
		putColor("arrowcolor5", res.getColor(R.color.vd_document_far));

		// check screen
		put("badqualitypictureinfo", res.getString(R.string.vd_document_bad_quality_picture_info));
		put("capturebrightsdetectioninfotext", res.getString(R.string.vd_document_capture_brights_detection_text));
		put("checkdocumenttext", res.getString(R.string.vd_document_check_document_text));
		put("continuebuttontext", res.getString(R.string.vd_document_like));
		put("repeatbuttontext", res.getString(R.string.vd_document_repeat));
		put("userinfo", res.getString(R.string.vd_document_user_info));
		put("continuebuttonicon", "undefined");
		put("repeatbuttonicon", "undefined");
		put("informationbuttonicon", "undefined");
		// Unlike the other colours, this one is stored through put as the hex string #FFFFFF
		// rather than through putColor.
		put("popupvalidationtextcolor", "#FFFFFF");
		// A decimal divisor, kept as the text 2.5.
		put("validatedocumentbuttonswidthdivisor", "2.5");
		putColor("checkdocumenttextcolor", res.getColor(R.color.vd_document_white));
		putColor("continuebuttonbackgroundcolor", res.getColor(R.color.vd_document_continue_color));
		putColor("continuebuttontextcolor", res.getColor(R.color.vd_document_white));
		putColor("repeatbuttonbackgroundcolor", res.getColor(R.color.vd_document_repeat_color));
		putColor("repeatbuttontextcolor", res.getColor(R.color.vd_document_white));
		putColor("popupvalidationbackgroundcolor", res.getColor(R.color.vd_document_dialog_background));
		putColor("validationbackgroundcolor", res.getColor(R.color.vd_document_black));

		// tutorial
		put("tutorialtitle", res.getString(R.string.vd_document_document_tutorial_title));
		put("tutorialtext", res.getString(R.string.vd_document_document_tutorial_text));
		// Reuses the help dialog's positive button string, the same resource that
		// positivebuttontext uses.
		put("tutorialcontinuebuttontext", res.getString(R.string.vd_document_help_dialog_positive_button));
		put("tutorialgifpath", "undefined");
		put("tutorialalternativepath", "undefined");
		putColor("tutorialbackgroundcolor", res.getColor(R.color.vd_document_white));
		putColor("tutorialtitlecolor", res.getColor(R.color.vd_document_color_primary_dark));
		putColor("tutorialtextcolor", res.getColor(R.color.vd_document_black));
		putColor("tutorialcontinuebuttoncolor", res.getColor(R.color.vd_document_color_primary));
		putColor("tutorialcontinuebuttontextcolor", res.getColor(R.color.vd_document_white));
	}

	/**
	 * True when onlyobverse is YES (or true) for every document.
	 */
	public boolean isOnlyObverseBooleanAndTrue() {
		// Matching ignores case after the trim in onlyObverse: yes, True or TRUE give true, while
		// NO, false or a list such as A;B give false.
		final String value = onlyObverse();
		return value.equalsIgnoreCase("YES") || value.equalsIgnoreCase("true");
	}

	/**
	 * The document ids of an onlyobverse list; null when onlyobverse is a YES/NO value.
	 */
	public List<String> getOnlyObverseDocuments() {
		final String value = onlyObverse();
		// String.matches needs the whole value to fit the pattern, so only a bare yes, no, true or
		// false, in any case, gives null. Anything else is split on ';': A;B gives [A, B], and
		// Yes;B gives [Yes, B]. The items are not trimmed, so for A; B the second item is ' B'
		// with its leading space. Arrays.asList returns a fixed-size list, which rejects add and
		// remove.
		return value.matches("(?i)yes|no|true|false") ? null : Arrays.asList(value.split(";"));
	}

	/**
	 * Both readers share this method, so the lookup, the trim and the fallback are the same for
	 * each.
	 */
	private String onlyObverse() {
		try {
			// Trimming lets a padded value such as ' YES ' match in both readers.
			return getString("onlyobverse").trim();
		} catch (PropertyNameNotFoundException e) {
			// With NO, isOnlyObverseBooleanAndTrue gives false and getOnlyObverseDocuments gives
			// null.
			return "NO";
		}
	}
}
