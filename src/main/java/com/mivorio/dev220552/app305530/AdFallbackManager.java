/*
 * Keeps one process-wide set of ad network objects in static fields and passes activity lifecycle
 * events to whichever of them exist. Every lifecycle method checks each network for null, so a
 * network that was never built is skipped. As a FallbackController it keeps a static fallback
 * position: resetFallbackIndex sets it back to zero, and getNextFallbackNetwork advances it before
 * searching. A network it picks is flagged as a fallback, given this controller, and shown in a
 * child view of the supplied container. Because all of this state is static, every instance shares
 * the same networks and the same position.
 */
package com.mivorio.dev220552.app305530;

import android.app.Activity;
import android.view.View;

public final class AdFallbackManager implements FallbackController {
    /**
     * Compile-time false. It gates the selection branch in getNextFallbackNetwork and sets the
     * lower bound used for maxFallbackIndex.
     */
    private static final boolean fallbackEnabled = false;
    /**
     * Shared position in the fallback order. It starts at 0, is put back to 0 by
     * resetFallbackIndex, and grows by one on each getNextFallbackNetwork call that has a non-null
     * container.
     */
    private static int currentFallbackIndex;
    private static int networkIndex1;
    private static int networkIndex10;
    private static int networkIndex11;
    private static int networkIndex12;
    private static int networkIndex13;
    private static int networkIndex14;
    private static int networkIndex15;
    private static int networkIndex16;
    private static int networkIndex17;
    private static int networkIndex18;
    private static int networkIndex19;
    private static int networkIndex2;
    private static int networkIndex20;
    private static int networkIndex21;
    private static int networkIndex22;
    private static int networkIndex23;
    private static int networkIndex24;
    private static int networkIndex25;
    private static int networkIndex26;
    private static int networkIndex27;
    private static int networkIndex28;
    private static int networkIndex3;
    private static int networkIndex4;
    private static int networkIndex5;
    private static int networkIndex6;
    private static int networkIndex7;
    private static int networkIndex8;
    private static int networkIndex9;
    private static boolean initialized = false;
    /**
     * While fallbackEnabled is false this is Math.max(0, 9), so the fallback scan runs up to
     * position 9. With the flag on it would still be 9, since max(1, 9) is 9.
     */
    private static final int maxFallbackIndex = Math.max(fallbackEnabled ? 1 : 0, 9);
    private static final boolean testMode = false;
    /**
     * Network instances stay null until created. Within this class only leadBoltNetwork is ever
     * assigned, and only lazily inside getNextFallbackNetwork.
     */
    private static FirstAdNetwork firstNetwork;
    private static SecondAdNetwork secondNetwork;
    private static ThirdAdNetwork thirdNetwork;
    private static NullAdNetwork nullNetwork;
    private static FifthAdNetwork fifthNetwork;
    private static LeadBoltNetwork leadBoltNetwork;
    private static SeventhAdNetwork seventhNetwork;
    private static NullAdNetwork4 eighthNetwork;
    private static NinthAdNetwork ninthNetwork;
    private static NullAdNetwork5 nullNetwork5;
    private static TenthAdNetwork tenthNetwork;
    private static NullAdNetwork3 eleventhNetwork;
    private static NullAdNetwork2 twelfthNetwork;
    private static ThirteenthAdNetwork thirteenthNetwork;

    static {
        // Uses -1 as the shared default for every slot; networkIndex6 alone is set to 0.
        int networkIndex = -1;
        networkIndex1 = networkIndex;
        networkIndex2 = networkIndex;
        networkIndex3 = networkIndex;
        networkIndex4 = networkIndex;
        networkIndex5 = networkIndex;
        networkIndex6 = 0;
        networkIndex7 = networkIndex;
        networkIndex8 = networkIndex;
        networkIndex9 = networkIndex;
        networkIndex10 = networkIndex;
        networkIndex11 = networkIndex;
        networkIndex12 = networkIndex;
        networkIndex13 = networkIndex;
        networkIndex14 = networkIndex;
        networkIndex15 = networkIndex;
        networkIndex16 = networkIndex;
        networkIndex17 = networkIndex;
        networkIndex18 = networkIndex;
        networkIndex19 = networkIndex;
        networkIndex20 = networkIndex;
        networkIndex21 = networkIndex;
        networkIndex22 = networkIndex;
        networkIndex23 = networkIndex;
        networkIndex24 = networkIndex;
        networkIndex25 = networkIndex;
        networkIndex26 = networkIndex;
        networkIndex27 = networkIndex;
        networkIndex28 = networkIndex;
    }

    /**
     * Passes the activity's create event to every network object that exists, always in the same
     * field order. Networks that are still null are skipped, so calling this before any network is
     * built does nothing.
     */
    static void onActivityCreate(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onCreate(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onCreate(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onCreate(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onCreate(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onCreate(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onCreate(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onCreate(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onCreate(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onCreate(activity);
        }
        if (nullNetwork5 != null) {
            nullNetwork5.onCreate(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onCreate(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onCreate(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onCreate(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.onCreate(activity);
        }
    }

    // Only reads each network; nothing is done with them.
    static void inspectNetworks() {
        if (firstNetwork != null) {
            FirstAdNetwork network = firstNetwork;
        }
        if (secondNetwork != null) {
            SecondAdNetwork network = secondNetwork;
        }
        if (thirdNetwork != null) {
            ThirdAdNetwork network = thirdNetwork;
        }
        if (nullNetwork != null) {
            NullAdNetwork network = nullNetwork;
        }
        if (fifthNetwork != null) {
            FifthAdNetwork network = fifthNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (seventhNetwork != null) {
            SeventhAdNetwork network = seventhNetwork;
        }
        if (eighthNetwork != null) {
            NullAdNetwork4 network = eighthNetwork;
        }
        if (ninthNetwork != null) {
            NinthAdNetwork network = ninthNetwork;
        }
        if (nullNetwork5 != null) {
            NullAdNetwork5 network = nullNetwork5;
        }
        if (tenthNetwork != null) {
            TenthAdNetwork network = tenthNetwork;
        }
        if (eleventhNetwork != null) {
            NullAdNetwork3 network = eleventhNetwork;
        }
        if (twelfthNetwork != null) {
            NullAdNetwork2 network = twelfthNetwork;
        }
        if (thirteenthNetwork != null) {
            ThirteenthAdNetwork network = thirteenthNetwork;
        }
    }

    /**
     * Forwards the resume event using the same field order and null checks as onActivityCreate. A
     * network created between the create and resume calls receives resume without ever having seen
     * create.
     */
    static void onActivityResume(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onResume(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onResume(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onResume(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onResume(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onResume(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onResume(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onResume(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onResume(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onResume(activity);
        }
        if (nullNetwork5 != null) {
            nullNetwork5.onResume(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onResume(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onResume(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onResume(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.onResume(activity);
        }
    }

    // Only reads each network; nothing is done with them.
    static void validateNetworks() {
        if (firstNetwork != null) {
            FirstAdNetwork network = firstNetwork;
        }
        if (secondNetwork != null) {
            SecondAdNetwork network = secondNetwork;
        }
        if (thirdNetwork != null) {
            ThirdAdNetwork network = thirdNetwork;
        }
        if (nullNetwork != null) {
            NullAdNetwork network = nullNetwork;
        }
        if (fifthNetwork != null) {
            FifthAdNetwork network = fifthNetwork;
        }
        if (leadBoltNetwork != null) {
            LeadBoltNetwork network = leadBoltNetwork;
        }
        if (seventhNetwork != null) {
            SeventhAdNetwork network = seventhNetwork;
        }
        if (eighthNetwork != null) {
            NullAdNetwork4 network = eighthNetwork;
        }
        if (ninthNetwork != null) {
            NinthAdNetwork network = ninthNetwork;
        }
        if (nullNetwork5 != null) {
            NullAdNetwork5 network = nullNetwork5;
        }
        if (tenthNetwork != null) {
            TenthAdNetwork network = tenthNetwork;
        }
        if (eleventhNetwork != null) {
            NullAdNetwork3 network = eleventhNetwork;
        }
        if (twelfthNetwork != null) {
            NullAdNetwork2 network = twelfthNetwork;
        }
        if (thirteenthNetwork != null) {
            ThirteenthAdNetwork network = thirteenthNetwork;
        }
    }

    /**
     * Pause counterpart of onActivityResume, walking the networks in the same order with the same
     * null checks.
     */
    static void onActivityPause(Activity activity) {
        if (firstNetwork != null) {
            firstNetwork.onPause(activity);
        }
        if (secondNetwork != null) {
            secondNetwork.onPause(activity);
        }
        if (thirdNetwork != null) {
            thirdNetwork.onPause(activity);
        }
        if (nullNetwork != null) {
            nullNetwork.onPause(activity);
        }
        if (fifthNetwork != null) {
            fifthNetwork.onPause(activity);
        }
        if (leadBoltNetwork != null) {
            leadBoltNetwork.onPause(activity);
        }
        if (seventhNetwork != null) {
            seventhNetwork.onPause(activity);
        }
        if (eighthNetwork != null) {
            eighthNetwork.onPause(activity);
        }
        if (ninthNetwork != null) {
            ninthNetwork.onPause(activity);
        }
        if (nullNetwork5 != null) {
            nullNetwork5.onPause(activity);
        }
        if (tenthNetwork != null) {
            tenthNetwork.onPause(activity);
        }
        if (eleventhNetwork != null) {
            eleventhNetwork.onPause(activity);
        }
        if (twelfthNetwork != null) {
            twelfthNetwork.onPause(activity);
        }
        if (thirteenthNetwork != null) {
            thirteenthNetwork.onPause(activity);
        }
    }

    static void clearNetworks() {
    }

    /**
     * Puts the fallback position back to 0, so the next getNextFallbackNetwork call starts its
     * scan at position 1.
     */
    @Override
    public final void resetFallbackIndex() {
        currentFallbackIndex = 0;
    }

    /**
     * Advances the shared position by one, then scans upward from it to maxFallbackIndex looking
     * for a network to fall back to. A null container returns at once without moving the position.
     * For example, after a reset the first call stores 1 and scans positions 1 through 9. During
     * the scan only the local counter moves, not the stored position, so the next call starts from
     * 2.
     */
    @Override
    public final void getNextFallbackNetwork(Activity activity, View container) {
        if (container != null) {
            int i = currentFallbackIndex + 1;
            currentFallbackIndex = i;
            AdNetwork nextNetwork = null;
            // The scan stops at the first match via break. If nothing matches, nextNetwork stays
            // null and the two blocks below do nothing.
            while (i <= maxFallbackIndex) {
                if (fallbackEnabled && i == -1) {
                    if (leadBoltNetwork == null) {
                        leadBoltNetwork = new LeadBoltNetwork();
                    }
                    nextNetwork = leadBoltNetwork;
                    break;
                }
                i++;
            }

            if (nextNetwork != null) {
                // The controller and the fallback flag are fields on AdNetwork. They are set
                // before the network is shown, so they are already in place when showInView runs.
                nextNetwork.controller = this;
                nextNetwork.isFallback = true;
            }

            if (nextNetwork != null) {
                // ViewFinder uses the network's priority to choose which view under the container
                // to use. If no view matches, the network has been prepared but is not shown.
                View targetContainer = ViewFinder.findView(container, nextNetwork.getPriority());
                if (targetContainer != null) {
                    nextNetwork.showInView(activity, targetContainer);
                }
            }
        }
    }
}
