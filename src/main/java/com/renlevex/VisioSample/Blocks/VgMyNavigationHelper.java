/*
 * createNavigation asks the surface view's module manager for the "Navigation" module and computes
 * a navigation from a route. getLangId picks a language id from a locale string.
 * translateInstruction builds one sentence per instruction from the two text tables and writes it
 * into the caller's VgTranslatedInstruction. Both tables are indexed by the same language ids, and
 * the switch relies on the fixed order of entries within each row.
 */
package com.renlevex.VisioSample.Blocks;

import android.app.Activity;

import com.renlevex.VisioSample.Interfaces.VgMyNavigationCreator;
import com.renlevex.VisioSample.VgMySurfaceView;
import com.renlevex.libVisioMove.VgIMapModule;
import com.renlevex.libVisioMove.VgIModule;
import com.renlevex.libVisioMove.VgINavigationConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationInstructionConstRefPtr;
import com.renlevex.libVisioMove.VgINavigationModule;
import com.renlevex.libVisioMove.VgIRouteRefPtr;
import com.renlevex.libVisioMove.VgManeuverType;

import java.util.Locale;

/**
 * Makes navigations from routes with the navigation module, and words their instructions in
 * English or French.
 */
public class VgMyNavigationHelper implements VgMyNavigationCreator {

    /**
     * These ids are also row indices into MANEUVER_TEXTS and WALK_TEXTS, so a new language needs a
     * row in both, at the matching index.
     */
    private static final int LANG_ENGLISH = 0;
    private static final int LANG_FRENCH = 1;

    /** Per language: text of each maneuver; "%s" is the place or layer it names. */
    private static final String[][] MANEUVER_TEXTS = {
            {"Start", "Start at %s", "Arrive", "Arrive at %s", "Go through %s", "Go straight",
                    "Turn slightly left", "Turn slightly right", "Turn left", "Turn right",
                    "Turn sharp left", "Turn sharp right", "Make a U-turn", "Make a U-turn",
                    "Go up to level %s", "Go down to level %s", "Go to level %s", "Change means of transport"},
            {"Départ", "Départ : %s", "Arrivée", "Arrivée : %s", "Passez par %s", "Continuez tout droit",
                    "Tournez légèrement à gauche", "Tournez légèrement à droite", "Tournez à gauche", "Tournez à droite",
                    "Tournez franchement à gauche", "Tournez franchement à droite", "Faites demi-tour", "Faites demi-tour",
                    "Montez au niveau %s", "Descendez au niveau %s", "Allez au niveau %s", "Changez de moyen de transport"}
    };
    /** Per language: what follows a maneuver that has a walk after it; "%d" is the metres. */
    private static final String[] WALK_TEXTS = {", then walk %d m", ", puis marchez %d m"};

    /**
     * A worded instruction.
     */
    public static class VgTranslatedInstruction {
        public String mMessage;
    }

    private VgMySurfaceView mSurfaceView;

    public VgMyNavigationHelper(Activity pActivity, VgMySurfaceView pSurfaceView) {
        mSurfaceView = pSurfaceView;
    }

    @Override
    public VgINavigationConstRefPtr createNavigation(VgIRouteRefPtr pRoute) {
        VgIModule lModule = mSurfaceView.getApplication().editModuleManager().queryModule("Navigation");
        // instanceof rejects both a null module and a module of another type, and null is returned
        // in either case.
        return lModule instanceof VgINavigationModule ? ((VgINavigationModule) lModule).computeNavigation(pRoute) : null;
    }

    /** Language id for a locale name such as "fr_FR": French for French locales, else English. */
    public static int getLangId(String pLocale) {
        // For example, "fr_CA" and "FR" give French, while "en_US", "de_DE" and null give English.
        // Locale.ROOT keeps the lower-casing independent of the device's default locale rules.
        return pLocale != null && pLocale.toLowerCase(Locale.ROOT).startsWith("fr") ? LANG_FRENCH : LANG_ENGLISH;
    }

    /**
     * Words the instruction in the language: the maneuver with the place (named by the map module
     * when there is one) or the layer it concerns, then the walk that follows it.
     */
    public static void translateInstruction(VgINavigationInstructionConstRefPtr pInstruction, VgINavigationConstRefPtr pNavigation,
                                            VgTranslatedInstruction pTranslated, VgIMapModule pMapModule, int pLangId) {
        // Any id other than LANG_FRENCH, including an out-of-range one, falls back to the English
        // row, so the index into the table is always valid.
        String[] lTexts = MANEUVER_TEXTS[pLangId == LANG_FRENCH ? LANG_FRENCH : LANG_ENGLISH];
        VgManeuverType lType = pInstruction.getManeuverType();
        String lPlaceName = placeName(pInstruction.getPlaceId(), pMapModule);
        String lMessage;
        switch (lType) {
            case eVgManeuverTypeStart:
                // Start, arrival and waypoint use the place name when there is one; a waypoint
                // without a name gets the "Go straight" text.
                lMessage = lPlaceName != null ? String.format(lTexts[1], lPlaceName) : lTexts[0];
                break;
            case eVgManeuverTypeEnd:
                lMessage = lPlaceName != null ? String.format(lTexts[3], lPlaceName) : lTexts[2];
                break;
            case eVgManeuverTypeWaypoint:
                lMessage = lPlaceName != null ? String.format(lTexts[4], lPlaceName) : lTexts[5];
                break;
            case eVgManeuverTypeTurnGentleLeft:
                lMessage = lTexts[6];
                break;
            case eVgManeuverTypeTurnGentleRight:
                lMessage = lTexts[7];
                break;
            case eVgManeuverTypeTurnLeft:
                lMessage = lTexts[8];
                break;
            case eVgManeuverTypeTurnRight:
                lMessage = lTexts[9];
                break;
            case eVgManeuverTypeTurnSharpLeft:
                lMessage = lTexts[10];
                break;
            case eVgManeuverTypeTurnSharpRight:
                lMessage = lTexts[11];
                break;
            case eVgManeuverTypeUTurnLeft:
                lMessage = lTexts[12];
                break;
            case eVgManeuverTypeUTurnRight:
                lMessage = lTexts[13];
                break;
            case eVgManeuverTypeGoUp:
                // The next layer, as the instruction gives it, fills "%s"; String.format here uses
                // the default locale.
                lMessage = String.format(lTexts[14], pInstruction.getNextLayer());
                break;
            case eVgManeuverTypeGoDown:
                lMessage = String.format(lTexts[15], pInstruction.getNextLayer());
                break;
            case eVgManeuverTypeChangeLayer:
                lMessage = String.format(lTexts[16], pInstruction.getNextLayer());
                break;
            case eVgManeuverTypeChangeModality:
                lMessage = lTexts[17];
                break;
            default:
                // Maneuver types not listed above also get the "Go straight" text.
                lMessage = lTexts[5];
                break;
        }
        // For example, a distance of 12.6 rounds to 13 and adds ", then walk 13 m"; a distance
        // below 0.5 rounds to 0, and no walk text is added. Locale.ROOT keeps the digits plain.
        long lWalk = Math.round(pInstruction.getDistance());
        if (lWalk > 0) {
            lMessage += String.format(Locale.ROOT, WALK_TEXTS[pLangId == LANG_FRENCH ? LANG_FRENCH : LANG_ENGLISH], lWalk);
        }
        pTranslated.mMessage = lMessage;
    }

    /** The map's name of the place; null when there is no place, no map module or no name. */
    private static String placeName(String pPlaceId, VgIMapModule pMapModule) {
        if (pPlaceId == null || pPlaceId.isEmpty() || pMapModule == null) {
            return null;
        }
        String[] lName = new String[1];
        // getPlaceName fills lName[0] through the one-element array; a false return, a null name
        // or an empty name gives null.
        return pMapModule.getPlaceName(pPlaceId, lName) && lName[0] != null && !lName[0].isEmpty() ? lName[0] : null;
    }
}
