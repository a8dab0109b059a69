import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Main game canvas. handleKey is a state machine over the static state field: each screen id reads
 * lastKey, usually through mapKey, and either moves to another screen or changes game data.
 */
public class GameCanvas extends Canvas implements Runnable {
    public String[] lines;
    public static Image[] sharedImages;
    private Screen overlay;
    public Image[] iconImages;
    /**
     * Count of revive purchases. State 114 stores it as the single one-byte record of the "cy3"
     * record store.
     */
    private static byte revivePurchases;
    /**
     * Set to 30 after a successful revive purchase in state 112.
     */
    public static int protectTimer;
    private byte screenMode;
    /**
     * Number of experience-multiplier purchases, capped at 5 by state 116 and stored as one byte
     * in "cy3exp". The multiplier shown to the player is this value plus one, so 0..5 reads as
     * 1..6.
     */
    private static byte expMultiplierLevel;
    private byte pauseMode;
    public static Image fontImage;
    /**
     * Potion upgrade level. Upgrading from level n needs character level n*10 and 10000*n*n gold;
     * at n = 3 that is level 30 and 90000 gold.
     */
    public byte potionLevel;
    /**
     * Row 0 serves male characters and row 1 female ones, chosen by isMale. The weapon shop reads
     * entry shopPage*3 + cursor, so each row is treated as two pages of three.
     */
    private final byte[][] weaponShopItems = new byte[][]{new byte[]{(byte) 1, (byte) 2, (byte) 3, (byte) 4, (byte) 5, (byte) 6}, new byte[]{(byte) 11, (byte) 12, (byte) 13, (byte) 14, (byte) 15, (byte) 16}};
    private final byte[] armorShopItems = new byte[]{(byte) 21, (byte) 22, (byte) 23};
    private final byte[] miscShopItems = new byte[]{(byte) 26, (byte) 27, (byte) 34};
    public int potionPrice;
    private Image potionImage;
    /**
     * Indexed by gender: 0 when isMale is true, 1 otherwise. mpPotionCounts uses the same
     * indexing.
     */
    private int[] hpPotionCounts;
    private int[] mpPotionCounts;
    /**
     * Quantity chosen on potion screens 65 and 66. It is reset to 0 after a purchase and whenever
     * screen 66 opens.
     */
    private int buyCount;
    /**
     * Picks the weapon-shop row and the potion counter: index 0 when true, 1 otherwise. State 106
     * sets it from the chosen save store.
     */
    public static boolean isMale;
    private Animation[] sprites;
    private Image[] skillImages;
    /**
     * Maps each entry to a skill key slot. State 40 swaps entries so each cursor value 0..4 stays
     * in one entry only.
     */
    public byte[] hotkeys;
    private Image[] itemImages;
    private Image soundPromptImage;
    public String message;
    public String appName;
    /**
     * The title screen (state 2) ignores keys until this reaches 115.
     */
    private static int menuTimer;
    public static String[] textTable;
    /**
     * Screen to go back to from message, info and item-option screens. Set it before leaving the
     * current screen.
     */
    /**
     * Screen id that handleKey dispatches on. Item-option popups use negative ids and pair with a
     * list screen: -13/-14 with bag 19, -16/-17 with deposit 57, -18/-19 with withdraw 69, -20/-21
     * with sell 67, -10/-11/-12 with equipment 17, and -22..-25 with forge 81.
     */
    public static byte currentScreen;
    public int menuMode;
    public byte boxStyle;
    public byte zoneType;
    public byte levelCap;
    private int[] slotOffsets;
    /**
     * Key flags. handleKey only sets them, mainly on the field screen (state 6) and on scrolling
     * text screens.
     */
    public boolean key0Pressed;
    public boolean key1Pressed;
    public boolean key2Pressed;
    public boolean key3Pressed;
    public boolean key7Pressed;
    public boolean key8Pressed;
    public boolean key9Pressed;
    public Image[] titleFrames;
    public Image helpImage;
    public byte[][] levelTable;
    /**
     * Reset to 0 when the pause menu opens the save screen (state 89).
     */
    public static int saveProgress;
    public int menuScroll;
    public String[] optionLines;
    /**
     * handleKey acts only while this is true, and clears it at the end of every handled call.
     */
    public boolean keyPending;
    public int lastKey;
    /**
     * Window of 16 item ids, 4 rows of 4, shown by the grid screens. It is indexed by bagCursor -
     * bagScroll*4.
     */
    public static byte[] visibleItems;
    public byte[] visibleBagItems;
    /**
     * bagItems, bagAttributes and bagGrades are parallel by slot, and 0 in bagItems marks an empty
     * slot. Moves to and from the forge and storage copy and clear all three at the same index.
     */
    public static byte[] bagAttributes;
    public static byte[] bagGrades;
    public byte[] storageGrades;
    /**
     * Two forge slots, kept parallel like the bag arrays.
     */
    public byte[] forgeItems;
    public byte[] forgeAttributes;
    public byte[] forgeGrades;
    /**
     * Storage slots, parallel with storageAttributes and storageGrades. The withdraw grid indexes
     * them with bagCursor and bounds the cursor by bagItems.length.
     */
    public byte[] storageAttributes;
    public int shopPage;
    /**
     * Meaning depends on the screen. In state 17 it is equipment slot 0..4, or 5 for the bag list.
     * In state 81 it is forge slot 0..1, or 2 for the bag. In states 22..25 it is the shop row,
     * and in state 40 the key slot.
     */
    public int cursor;
    /**
     * bagCursor is an absolute slot index. bagScroll counts entries on the linear lists (17, 81)
     * but rows on the grid screens (19, 57, 67, 69).
     */
    public int bagCursor;
    public int bagScroll;
    public int textOffset;
    /**
     * Set to 3 whenever a dialog or ending choice closes.
     */
    public static int transitionTicks;
    /**
     * handleKey reads stages[2].value as the current map id.
     */
    private byte dialogChoice;
    private boolean popupShown;
    private byte npcFrame;
    public boolean canInteract;
    /**
     * Compared with GuardTable.values[7] at the start of every handleKey call.
     */
    public static int checkValue = 37446;

    // Handles the pending key press according to the current screen state.
    public void handleKey() {
        // integrity check against the shared table
        if (checkValue != GuardTable.values[7]) {
            // On a mismatch all handling is skipped and keyPending stays set.
            return;
        }
        if (!keyPending) {
            return;
        }
        // Most screens compare mapKey(lastKey), but some compare the raw lastKey (-7 to go back,
        // 50 and 56 for the 2 and 8 keys). Keep that distinction when adding keys to a screen.
        switch (currentScreen) {
            // Scrolling text screen: fire returns to returnState, while up and down only set flags
            // for the scroller.
            case -33:
                if (mapKey(lastKey) == -5) {
                    setPhase(3);
                    currentScreen = returnState;
                    break;
                }
                if (mapKey(lastKey) == -1) {
                    upPressed = true;
                    break;
                }
                if (mapKey(lastKey) == -2) {
                    downPressed = true;
                }
                break;
            case -29:
            case -28:
                // Fire resets npcFrame only when it is already past 0, so the sound plays once.
                if (mapKey(lastKey) == -5 && npcFrame > 0) {
                    npcFrame = 0;
                    setPhase(3);
                }
                break;
            case -27:
                // Ending choices act on key -7 with dialogChoice 0..4. Whichever branch runs,
                // paging is reset, dialogState is cleared and a 3-tick transition starts.
                if (mapKey(lastKey) == -7) {
                    if (dialogChoice == 0) {
                        overlay = null;
                        cachedImages = null;
                        enterGame((byte) 0);
                    } else if (dialogChoice == 1) {
                        setPhase(3);
                        loadText(soundManager, "/gm1.s");
                    } else if (dialogChoice == 2) {
                        startScene(3);
                    } else if (dialogChoice == 3) {
                        overlay = null;
                        cachedImages = null;
                        setPhase(3);
                        enterGame((byte) 2);
                    } else if (dialogChoice == 4) {
                        clearGameState(true);
                        showMainMenu();
                    }
                    pageIndex = 0;
                    dialogState = null;
                    transitionTicks = 3;
                }
                break;
            // Info views opened from the forge. Back or fire both return to forge screen 81.
            case -25:
            case -23:
                switch (mapKey(lastKey)) {
                    case -7:
                    case -5:
                        currentScreen = 81;
                        break;
                    default:
                        break;
                }
                break;
            case -24:
            case -22:
                switch (mapKey(lastKey)) {
                    case -7:
                        currentScreen = 81;
                        break;
                    case -5:
                        // menuIndex 1 is the move action: from the bag into the forge (-24), or
                        // from the forge back to the bag (-22).
                        if (menuIndex == 1) {
                            if (currentScreen == -24) {
                                int placed = 0;
                                int slot = 0;
                                // Takes the first empty forge slot. All three parallel values
                                // move, and the bag slot is cleared.
                                while (slot < forgeItems.length) {
                                    if (forgeItems[slot] != 0) {
                                        slot++;
                                        continue;
                                    }
                                    placed = 1;
                                    forgeItems[slot] = bagItems[bagCursor];
                                    forgeAttributes[slot] = bagAttributes[bagCursor];
                                    forgeGrades[slot] = bagGrades[bagCursor];
                                    bagItems[bagCursor] = 0;
                                    bagAttributes[bagCursor] = 0;
                                    bagGrades[bagCursor] = 0;
                                    refreshBagList(bagScroll);
                                    break;
                                }
                                // Both forge slots are occupied, so message 7 is shown and the
                                // item stays in the bag.
                                if (placed == 0) {
                                    showPopup(7);
                                    break;
                                }
                                currentScreen = 81;
                                break;
                            }
                            // Returns the forge item to the first empty bag slot. With a full bag
                            // the loop finds nothing and the item stays in the forge, but the
                            // screen still goes back to 81.
                            if (currentScreen == -22 && forgeItems[cursor] > 0) {
                                int slot = 0;
                                while (slot < bagItems.length) {
                                    if (bagItems[slot] != 0) {
                                        slot++;
                                        continue;
                                    }
                                    bagItems[slot] = forgeItems[cursor];
                                    bagAttributes[slot] = forgeAttributes[cursor];
                                    bagGrades[slot] = forgeGrades[cursor];
                                    forgeItems[cursor] = 0;
                                    forgeAttributes[cursor] = 0;
                                    forgeGrades[cursor] = 0;
                                    refreshBagList(bagScroll);
                                    break;
                                }
                                currentScreen = 81;
                            }
                            break;
                        }
                        // menuIndex 0 opens the matching info view, -23 or -25, and returnState
                        // keeps this popup's id.
                        if (menuIndex == 0) {
                            returnState = currentScreen;
                            if (currentScreen == -22) {
                                currentScreen = -23;
                                break;
                            }
                            if (currentScreen == -24) {
                                currentScreen = -25;
                            }
                            break;
                        }
                        if (menuIndex == 2) {
                            currentScreen = 81;
                        }
                        break;
                    case -2:
                        // Option popups wrap the cursor over optionLines, which the opening screen
                        // fills with three entries.
                        if (++menuIndex > optionLines.length - 1) {
                            menuIndex = 0;
                        }
                        break;
                    case -1:
                        if (--menuIndex < 0) {
                            menuIndex = optionLines.length - 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Info views for the bag, deposit, withdraw and sell popups. Back or fire returns to
            // the grid that opened them.
            case -21:
            case -19:
            case -17:
            case -14:
                switch (mapKey(lastKey)) {
                    case -7:
                    case -5:
                        if (currentScreen == -14) {
                            currentScreen = 19;
                            break;
                        }
                        if (currentScreen == -17) {
                            currentScreen = 57;
                            break;
                        }
                        if (currentScreen == -19) {
                            currentScreen = 69;
                            break;
                        }
                        if (currentScreen == -21) {
                            currentScreen = 67;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -20:
            case -18:
            case -16:
            case -13:
                switch (mapKey(lastKey)) {
                    case -7:
                        if (currentScreen == -13) {
                            currentScreen = 19;
                            break;
                        }
                        if (currentScreen == -16) {
                            currentScreen = 57;
                            break;
                        }
                        if (currentScreen == -18) {
                            currentScreen = 69;
                            break;
                        }
                        if (currentScreen == -20) {
                            currentScreen = 67;
                        }
                        break;
                    case -5:
                        // menuIndex 1 is the popup's action: use or discard (-13), deposit (-16),
                        // withdraw (-18) or sell (-20).
                        if (menuIndex == 1) {
                            if (currentScreen == -13) {
                                // Item 34 is used rather than discarded: it sends the player to
                                // map 0, resets the position and is consumed. The option text
                                // built for the bag grid gives this id a different second entry.
                                if (bagItems[bagCursor] == 34) {
                                    loadMap(0);
                                    player.reset();
                                    bagItems[bagCursor] = 0;
                                    bagAttributes[bagCursor] = 0;
                                    bagGrades[bagCursor] = 0;
                                    refreshBagIcons(bagScroll * 4);
                                    break;
                                }
                                // Any other item is discarded: all three slot values are cleared
                                // and the bag grid reopens.
                                bagItems[bagCursor] = 0;
                                bagAttributes[bagCursor] = 0;
                                bagGrades[bagCursor] = 0;
                                refreshBagIcons(bagScroll * 4);
                                currentScreen = 19;
                                break;
                            }
                            if (currentScreen == -16) {
                                // result is 3 when the item moved and 2 when no storage slot is
                                // free. It stays 0 when the selected bag slot was empty, and then
                                // no message is shown.
                                int found = 0;
                                int result = 0;
                                int slot = 0;
                                // Only the first empty storage slot is tried. found records that
                                // such a slot existed, even if nothing was moved.
                                while (slot < storageItems.length) {
                                    if (storageItems[slot] != 0) {
                                        slot++;
                                        continue;
                                    }
                                    if (bagItems[bagCursor] > 0) {
                                        storageItems[slot] = bagItems[bagCursor];
                                        storageAttributes[slot] = bagAttributes[bagCursor];
                                        storageGrades[slot] = bagGrades[bagCursor];
                                        bagAttributes[bagCursor] = 0;
                                        bagGrades[bagCursor] = 0;
                                        bagItems[bagCursor] = 0;
                                        refreshBagIcons(bagScroll * 4);
                                        result = 3;
                                    }
                                    found = 1;
                                    break;
                                }
                                if (found == 0) {
                                    result = 2;
                                }
                                returnState = currentScreen;
                                if (result == 3) {
                                    showPopup(18);
                                    break;
                                }
                                if (result == 2) {
                                    showPopup(19);
                                }
                                break;
                            }
                            if (currentScreen == -18) {
                                int found = 0;
                                int result = 0;
                                int slot = 0;
                                // Withdraw reads the storage slot at bagCursor, because grid 69
                                // moves bagCursor over storage, and places the item in the first
                                // empty bag slot.
                                while (slot < bagItems.length) {
                                    if (bagItems[slot] != 0) {
                                        slot++;
                                        continue;
                                    }
                                    if (storageItems[bagCursor] > 0) {
                                        bagItems[slot] = storageItems[bagCursor];
                                        bagAttributes[slot] = storageAttributes[bagCursor];
                                        bagGrades[slot] = storageGrades[bagCursor];
                                        storageItems[bagCursor] = 0;
                                        storageAttributes[bagCursor] = 0;
                                        storageGrades[bagCursor] = 0;
                                        refreshStorageIcons(bagScroll * 4);
                                        result = 3;
                                    }
                                    found = 1;
                                    break;
                                }
                                if (found == 0) {
                                    result = 2;
                                }
                                returnState = currentScreen;
                                if (result == 3) {
                                    showPopup(20);
                                    break;
                                }
                                if (result == 2) {
                                    showPopup(21);
                                }
                                break;
                            }
                            if (currentScreen == -20) {
                                // selling returns half of the shop price
                                player.gold += itemStats[bagItems[bagCursor] - 1][6] * 50;
                                // Clearing must come after the gold update above, which reads the
                                // item id from this slot.
                                bagItems[bagCursor] = 0;
                                bagAttributes[bagCursor] = 0;
                                bagGrades[bagCursor] = 0;
                                refreshBagIcons(bagScroll * 4);
                                showPopup(16);
                            }
                            break;
                        }
                        // menuIndex 0 opens the info view whose id is one below the popup's id.
                        if (menuIndex == 0) {
                            returnState = currentScreen;
                            if (currentScreen == -13) {
                                currentScreen = -14;
                                break;
                            }
                            if (currentScreen == -16) {
                                currentScreen = -17;
                                break;
                            }
                            if (currentScreen == -18) {
                                currentScreen = -19;
                                break;
                            }
                            if (currentScreen == -20) {
                                currentScreen = -21;
                            }
                            break;
                        }
                        // menuIndex 2 cancels back to the grid that opened the popup.
                        if (menuIndex == 2) {
                            if (currentScreen == -13) {
                                currentScreen = 19;
                            } else if (currentScreen == -16) {
                                currentScreen = 57;
                            } else if (currentScreen == -18) {
                                currentScreen = 69;
                            } else if (currentScreen == -20) {
                                currentScreen = 67;
                            }
                        }
                        break;
                    case -2:
                        if (++menuIndex > optionLines.length - 1) {
                            menuIndex = 0;
                        }
                        break;
                    case -1:
                        if (--menuIndex < 0) {
                            menuIndex = optionLines.length - 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Character preview: left and right cycle five animations. Back reopens state 15 with
            // menuIndex 3, the entry that opens this preview.
            case -15:
                switch (mapKey(lastKey)) {
                    case -7:
                        sprites = null;
                        menuIndex = 3;
                        equipmentImage = null;
                        currentScreen = 15;
                        break;
                    case -4:
                        // menuIndex 0..4 maps to animation ids 20, 14, 23, 17 and 26. The left
                        // branch below uses the same table, and state 15 starts on 20 to match
                        // menuIndex 0.
                        if (++menuIndex > 4) {
                            menuIndex = 0;
                        }
                        switch (menuIndex) {
                            case 0:
                                setAnimation(sprites[0], 20);
                                break;
                            case 1:
                                setAnimation(sprites[0], 14);
                                break;
                            case 2:
                                setAnimation(sprites[0], 23);
                                break;
                            case 3:
                                setAnimation(sprites[0], 17);
                                break;
                            case 4:
                                setAnimation(sprites[0], 26);
                                break;
                            default:
                                break;
                        }
                        break;
                    case -3:
                        if (--menuIndex < 0) {
                            menuIndex = 4;
                        }
                        switch (menuIndex) {
                            case 0:
                                setAnimation(sprites[0], 20);
                                break;
                            case 1:
                                setAnimation(sprites[0], 14);
                                break;
                            case 2:
                                setAnimation(sprites[0], 23);
                                break;
                            case 3:
                                setAnimation(sprites[0], 17);
                                break;
                            case 4:
                                setAnimation(sprites[0], 26);
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case -12:
                switch (mapKey(lastKey)) {
                    case -7:
                    case -5:
                        currentScreen = returnState;
                        break;
                    default:
                        break;
                }
                break;
            case -11:
            case -10:
                switch (mapKey(lastKey)) {
                    case -7:
                        currentScreen = 17;
                        break;
                    case -5:
                        if (menuIndex == 1) {
                            if (currentScreen == -11) {
                                // Item ids above 25 cannot be equipped. Message 24 is shown and
                                // returnState points back to the equipment screen.
                                if (bagItems[bagCursor] > 25) {
                                    returnState = 17;
                                    if (currentScreen == -13) {
                                        returnState = 19;
                                    }
                                    showPopup(24);
                                    break;
                                }
                                // equipItem receives the position within the visible list
                                // (bagCursor - bagScroll), not the absolute slot.
                                if (!equipItem(bagCursor - bagScroll)) {
                                    returnState = 17;
                                    showPopup(25);
                                    break;
                                }
                                currentScreen = 17;
                                break;
                            }
                            if (currentScreen == -10) {
                                // cursor here is the equipment slot 0..4 chosen in state 17.
                                if (!unequip(cursor)) {
                                    returnState = 17;
                                    showPopup(26);
                                } else {
                                    currentScreen = 17;
                                }
                            }
                            break;
                        }
                        // Info view -12 returns to returnState, which is set here to this popup.
                        if (menuIndex == 0) {
                            returnState = currentScreen;
                            currentScreen = -12;
                            break;
                        }
                        if (menuIndex == 2) {
                            currentScreen = 17;
                        }
                        break;
                    case -2:
                        if (++menuIndex > optionLines.length - 1) {
                            menuIndex = 0;
                        }
                        break;
                    case -1:
                        if (--menuIndex < 0) {
                            menuIndex = optionLines.length - 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            // Any key on screen -4 moves to the attribute-reset screen 74.
            case -4:
                currentScreen = 74;
                break;
            case 2:
                // Keys are ignored until the title timer reaches 115.
                if (menuTimer < 115) {
                    break;
                }
                switch (mapKey(lastKey)) {
                    case -5:
                        switch (menuIndex) {
                            // Title entries: 0 starts the new-game scene, 1 loads from the "rms1"
                            // store, 2 opens the sound setting (103), 3 and 4 show help texts, and
                            // 5 clears running.
                            case 0:
                                titleFrames = null;
                                titleImage = null;
                                menuIndex = 0;
                                startScene(0);
                                break;
                            case 1:
                                titleFrames = null;
                                titleImage = null;
                                menuIndex = 0;
                                // Navigation skips this entry when no "rms1" store exists, so it
                                // is normally reached only when a save is present.
                                if (hasRecordStore("rms1")) {
                                    enterGame((byte) 1);
                                }
                                break;
                            case 2:
                                titleImage = null;
                                currentScreen = 103;
                                break;
                            case 3:
                                titleImage = null;
                                // Both help texts wrap to screenWidth - 10. They differ in text,
                                // textOffset and target screen (44 or 3). returnState 2 brings the
                                // player back to the title.
                                dialogLines = wrapText(helpTexts[1], screenWidth - 10, textFont, '\n');
                                textOffset = 35;
                                returnState = 2;
                                currentScreen = 44;
                                break;
                            case 4:
                                titleImage = null;
                                dialogLines = wrapText(helpTexts[0], screenWidth - 10, textFont, '\n');
                                textOffset = 45;
                                returnState = 2;
                                currentScreen = 3;
                                break;
                            case 5:
                                running = false;
                                break;
                            default:
                                break;
                        }
                        break;
                    case -4:
                        // Entry 1 is skipped in both directions when there is no "rms1" store. For
                        // example, moving right from 0 lands on 2, and moving left from 2 lands on
                        // 0.
                        menuIndex++;
                        if (menuIndex == 1 && !hasRecordStore("rms1")) {
                            menuIndex++;
                        }
                        // Wraps over the six entries 0..5.
                        if (menuIndex == 6) {
                            menuIndex = 0;
                        }
                        break;
                    case -3:
                        menuIndex--;
                        if (menuIndex == 1 && !hasRecordStore("rms1")) {
                            menuIndex--;
                        }
                        if (menuIndex == -1) {
                            menuIndex = 5;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 3:
            case 44:
                // The raw key -7 leaves help. Returning to the title reloads its image, which
                // entries 2..4 released. Returning to the pause menu (11) rebuilds its six-entry
                // list in dialogLines.
                if (lastKey == -7) {
                    if (returnState == 2) {
                        dialogLines = null;
                        helpImage = null;
                        if (titleImage == null) {
                            titleImage = loadImage("/title.png");
                        }
                        currentScreen = returnState;
                        break;
                    }
                    if (returnState == 11) {
                        dialogLines = wrapText("\u8fd4\u56de\u6e38\u620f\n\u58f0\u97f3\u5f00\u5173\n\u70ed\u952e\u8bbe\u7f6e\n\u4fdd\u5b58\u6e38\u620f\n\u6e38\u620f\u5e2e\u52a9\n\u8fd4\u56de\u4e3b\u83dc\u5355\n",
                                screenWidth - 35, textFont, '\n');
                        currentScreen = 11;
                    }
                    break;
                }
                // Raw codes -2 and 56 (the 8 key) scroll down, and -1 and 50 (the 2 key) scroll
                // up. Any other key is ignored.
                if (lastKey != -2 && lastKey != 56) {
                    if (lastKey != -1 && lastKey != 50) {
                        break;
                    }
                    upPressed = true;
                    break;
                }
                downPressed = true;
                break;
            // Message screens: any key returns to returnState.
            case 4:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 98:
                currentScreen = returnState;
                break;
            case 6:
                // The field reads raw key codes so number keys work alongside direction codes. 53
                // (the 5 key) acts as fire, 52 and 54 (4 and 6) as left and right, and 50 and 56
                // (2 and 8) also move up and down.
                switch (lastKey) {
                    // -6 opens the game menu from the field.
                    case -6:
                        openMenu();
                        break;
                    case -5:
                    case 53:
                        // Fire is ignored while canInteract is false.
                        if (!canInteract) {
                            break;
                        }
                        // on maps with interaction spots, fire only counts outside of them
                        if (stages[2].value == 0) {
                            if (!isPlayerInArea(7, 9, 19, 21)) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 1) {
                            if (!isPlayerInArea(28, 30, 11, 13)) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 2) {
                            // The 0/1 terms are ANDed, so fire counts only when the player is
                            // outside every listed area of the map.
                            if (((!isPlayerInArea(38, 40, 15, 17) ? 1 : 0) & (!isPlayerInArea(48, 50, 15, 17) ? 1 : 0)
                                    & (!isPlayerInArea(22, 24, 16, 18) ? 1 : 0)) != 0) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 3) {
                            if (!isPlayerInArea(12, 14, 13, 15)) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 6) {
                            if (!isPlayerInArea(28, 30, 3, 5)) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 7) {
                            if (!isPlayerInArea(12, 15, 3, 5)) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 12) {
                            if (((!isPlayerInArea(8, 10, 7, 9) ? 1 : 0) & (!isPlayerInArea(2, 4, 8, 10) ? 1 : 0)) != 0) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 14) {
                            if (!isPlayerInArea(9, 12, 3, 5)) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 4) {
                            if (((!isPlayerInArea(9, 11, 3, 5) ? 1 : 0) & (!isPlayerInArea(2, 4, 8, 10) ? 1 : 0)) != 0) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 17) {
                            if (!isPlayerInArea(9, 11, 10, 12)) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 19) {
                            if (!isPlayerInArea(10, 12, 4, 6)) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 21) {
                            if (((!isPlayerInArea(7, 9, 7, 9) ? 1 : 0) & (!isPlayerInArea(6, 8, 3, 5) ? 1 : 0)) != 0) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 34) {
                            if (!isPlayerInArea(6, 8, 3, 5)) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 43) {
                            if (((!isPlayerInArea(1, 3, 2, 6) ? 1 : 0) & (!isPlayerInArea(10, 12, 2, 6) ? 1 : 0) & (!isPlayerInArea(20, 22, 2, 6) ? 1 : 0)
                                    & (!isPlayerInArea(5, 7, 1, 3) ? 1 : 0) & (!isPlayerInArea(15, 17, 1, 3) ? 1 : 0) & (!isPlayerInArea(25, 27, 1, 3) ? 1 : 0))
                                    != 0) {
                                firePressed = true;
                            }
                            break;
                        }
                        if (stages[2].value == 55) {
                            if (!isPlayerInArea(11, 14, 6, 8)) {
                                firePressed = true;
                            }
                            break;
                        }
                        // Maps without listed areas always accept fire.
                        firePressed = true;
                        break;
                    case -4:
                    case 54:
                        rightPressed = true;
                        break;
                    case -3:
                    case 52:
                        leftPressed = true;
                        break;
                    case -2:
                        downPressed = true;
                        break;
                    case -1:
                        upPressed = true;
                        break;
                    case 35:
                        poundPressed = true;
                        break;
                    case 42:
                        starPressed = true;
                        break;
                    case 48:
                        key0Pressed = true;
                        break;
                    case 49:
                        key1Pressed = true;
                        break;
                    case 50:
                        key2Pressed = true;
                        upPressed = true;
                        break;
                    case 51:
                        key3Pressed = true;
                        break;
                    case 55:
                        key7Pressed = true;
                        break;
                    case 56:
                        key8Pressed = true;
                        downPressed = true;
                        break;
                    case 57:
                        key9Pressed = true;
                        break;
                    default:
                        break;
                }
                break;
            // Message screens: any key returns to returnState.
            case 7:
            case 12:
            case 14:
            case 18:
            case 26:
            case 28:
            case 41:
            case 68:
            case 75:
            case 76:
            case 78:
            case 79:
            case 80:
            case 99:
                currentScreen = returnState;
                break;
            case 8:
                {
                    // Map ids 100..102 are scene maps. Key -7 starts scene 1 on map 100 (only when
                    // dialogChoice is 0). On maps 101 and 102 it loads map file /m2 or /m3 and
                    // runs /0.s.
                    if (stages[2].value == 100) {
                        if (mapKey(lastKey) == -7 && dialogChoice == 0) {
                            startScene(1);
                            pageIndex = 0;
                            dialogState = null;
                        }
                    } else if (stages[2].value == 101) {
                        if (mapKey(lastKey) == -7) {
                            loadScript("");
                            loadMap("/m2");
                            loadText(soundManager, "/0.s");
                            pageIndex = 0;
                            dialogState = null;
                        }
                    } else if (stages[2].value == 102 && mapKey(lastKey) == -7) {
                        loadScript("");
                        loadMap("/m3");
                        loadText(soundManager, "/0.s");
                        pageIndex = 0;
                        dialogState = null;
                    }
                    // Only -5 and -6 page the dialog, so the -7 handled above never pages.
                    if (mapKey(lastKey) != -5 && mapKey(lastKey) != -6) {
                        break;
                    }
                    int unused = 0;
                    byte lastPage;
                    // Lines are shown two per page, so the last page is ceil(n/2) - 1. Five lines
                    // give pages 0..2, and four lines give 0..1. With no lines the last page is
                    // -1, and the first press closes the dialog.
                    if (dialogLines.length % 2 != 0) {
                        lastPage = (byte) (dialogLines.length >> 1);
                    } else {
                        lastPage = (byte) ((dialogLines.length >> 1) - 1);
                    }
                    if (pageIndex < lastPage) {
                        pageIndex++;
                        break;
                    }
                    // Closing the dialog returns to the field (6), drops the portrait and starts a
                    // 3-tick transition.
                    pageIndex = 0;
                    portraitImage = null;
                    currentScreen = 6;
                    dialogState = null;
                    transitionTicks = 3;
                    break;
                }
            case 11:
                // Pause menu: six entries 0..5 that wrap. Back opens game menu 16 on entry 4.
                switch (mapKey(lastKey)) {
                    case -7:
                        menuIndex = 4;
                        currentScreen = 16;
                        break;
                    case -5:
                        switch (menuIndex) {
                            case 0:
                                menuIndex = 0;
                                currentScreen = 6;
                                break;
                            case 1:
                                // Toggles sound: 0 stops it, and 1 restarts the music for the
                                // current track.
                                soundOn = (byte) (1 - soundOn);
                                if (soundOn == 0) {
                                    stopMusic();
                                    break;
                                }
                                if (soundOn == 1) {
                                    playMusic(getActorKind());
                                }
                                break;
                            case 2:
                                if (pointerImage == null) {
                                    pointerImage = loadImage("/selarr.png");
                                }
                                menuIndex = 0;
                                currentScreen = 46;
                                break;
                            case 3:
                                // The save screen (89) returns to the pause menu through
                                // returnState.
                                returnState = currentScreen;
                                saveProgress = 0;
                                currentScreen = 89;
                                break;
                            case 4:
                                dialogLines = wrapText(helpTexts[0], screenWidth - 10, textFont, '\n');
                                textOffset = 45;
                                // returnState 11 makes the help screen rebuild the pause-menu list
                                // when it closes (see states 3 and 44).
                                returnState = 11;
                                currentScreen = 3;
                                break;
                            case 5:
                                clearGameState(true);
                                showMainMenu();
                                break;
                            default:
                                break;
                        }
                        break;
                    case -2:
                        if (++menuIndex > 5) {
                            menuIndex = 0;
                        }
                        break;
                    case -1:
                        if (--menuIndex < 0) {
                            menuIndex = 5;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (mapKey(lastKey)) {
                    case -5:
                        switch (menuIndex) {
                            // Only entry 3 acts on this screen. It loads the preview image and the
                            // sprite from /m.dat, starting on animation 20 to match menuIndex 0 in
                            // state -15.
                            case 3:
                                if (equipmentImage == null) {
                                    equipmentImage = loadImage("/jnb.png");
                                }
                                sprites = new Animation[1];
                                sprites[0] = new Animation();
                                sprites[0].load(new DataInputStream(getClass().getResourceAsStream("/m.dat")));
                                sprites[0].sequence = 20;
                                menuIndex = 0;
                                currentScreen = -15;
                                break;
                            default:
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                // Game menu: five entries across, 0..4. Back to the field resets menuIndex.
                switch (mapKey(lastKey)) {
                    case -7:
                        portraitImage = null;
                        menuIndex = 0;
                        currentScreen = 6;
                        break;
                    case -5:
                        openGameMenuItem(menuIndex);
                        break;
                    case -4:
                        if (++menuIndex > 4) {
                            menuIndex = 0;
                        }
                        break;
                    case -3:
                        if (--menuIndex < 0) {
                            menuIndex = 4;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                // Equipment screen: cursor 0..4 are equipment slots laid out as 0 1 / 2 3 / 4, and
                // cursor 5 is the bag list below them.
                switch (mapKey(lastKey)) {
                    case -7:
                        // Back returns to the game menu with entry 1 highlighted.
                        itemImages = null;
                        equipmentImage = null;
                        npcFrame = 0;
                        menuIndex = 1;
                        currentScreen = 16;
                        break;
                    case -5:
                        {
                            int hasItem = 0;
                            // Fire opens an option popup only on an occupied slot: -10 for an
                            // equipped slot, -11 for a bag entry. The visible bag index is
                            // bagCursor - bagScroll.
                            if (cursor < 5) {
                                if (equipped[cursor] > 0) {
                                    hasItem = 1;
                                }
                            } else if (visibleBagItems[bagCursor - bagScroll] > 0) {
                                hasItem = 1;
                            }
                            if (hasItem != 0) {
                                if (cursor < 5) {
                                    returnState = 17;
                                    currentScreen = -10;
                                    menuIndex = 0;
                                    optionLines = wrapText("\u67e5\u770b\n\u5378\u4e0b\n\u53d6\u6d88\n", screenWidth - 35, textFont, '\n');
                                } else {
                                    returnState = 17;
                                    currentScreen = -11;
                                    menuIndex = 0;
                                    optionLines = wrapText("\u67e5\u770b\n\u88c5\u5907\n\u53d6\u6d88\n", screenWidth - 35, textFont, '\n');
                                }
                            }
                            break;
                        }
                    case -4:
                        // Left and right swap within the pairs 0-1 and 2-3. From slot 4, right
                        // goes to 3 and left goes to 2.
                        if (cursor < 5) {
                            if (cursor != 0 && cursor != 2) {
                                if (cursor != 1 && cursor != 3) {
                                    cursor = 3;
                                } else {
                                    cursor--;
                                }
                            } else {
                                cursor++;
                            }
                            selectItem(equipped, cursor);
                            break;
                        }
                        // In the bag list, right moves one slot, clamped to bagSize - 1. It
                        // scrolls once the cursor is four past bagScroll: with bagScroll 0, moving
                        // bagCursor from 3 to 4 sets bagScroll to 1.
                        if (++bagCursor > bagSize - 1) {
                            bagCursor = bagSize - 1;
                        }
                        if (bagCursor - bagScroll >= 4) {
                            bagScroll++;
                            if (bagScroll > bagSize - 4) {
                                bagScroll = bagSize - 4;
                            }
                            refreshBagList(bagScroll);
                        }
                        selectItem(bagItems, bagCursor);
                        break;
                    case -3:
                        if (cursor < 5) {
                            if (cursor != 0 && cursor != 2) {
                                if (cursor != 1 && cursor != 3) {
                                    cursor = 2;
                                } else {
                                    cursor--;
                                }
                            } else {
                                cursor++;
                            }
                            selectItem(equipped, cursor);
                            break;
                        }
                        // Mirror of the right key: clamped at 0, and scrolls back when the cursor
                        // moves above bagScroll.
                        if (--bagCursor < 0) {
                            bagCursor = 0;
                        }
                        if (bagCursor < bagScroll) {
                            bagScroll--;
                            if (bagScroll < 0) {
                                bagScroll = 0;
                            }
                            refreshBagList(bagScroll);
                        }
                        selectItem(bagItems, bagCursor);
                        break;
                    case -2:
                        // Down: 0 goes to 2, 1 to 3, 2 and 3 to 4, and 4 to the bag list (5). In
                        // the bag list down does nothing.
                        if (cursor < 5) {
                            if (cursor != 0 && cursor != 1) {
                                if (cursor != 2 && cursor != 3) {
                                    cursor = 5;
                                    selectItem(bagItems, bagCursor);
                                    break;
                                }
                                cursor = 4;
                            } else {
                                cursor += 2;
                            }
                            selectItem(equipped, cursor);
                        }
                        break;
                    case -1:
                        // Up: 2 goes to 0, 3 to 1, and 4 to 2. From 0 or 1 it wraps to the bag
                        // list, and from the bag list it goes to slot 4.
                        if (cursor < 5) {
                            if (cursor != 0 && cursor != 1) {
                                if (cursor != 2 && cursor != 3) {
                                    cursor = 2;
                                } else {
                                    cursor -= 2;
                                }
                                selectItem(equipped, cursor);
                                break;
                            }
                            cursor = 5;
                            selectItem(bagItems, bagCursor);
                            break;
                        }
                        if (cursor == 5) {
                            cursor = 4;
                            selectItem(equipped, cursor);
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 19:
            // Item grids for the bag (19), deposit (57) and sell (67) share this handler. The grid
            // is 4 wide with 4 visible rows, and bagScroll counts rows.
            case 57:
            case 67:
                switch (mapKey(lastKey)) {
                    case -7:
                        itemImages = null;
                        pointerImage = null;
                        portraitImage = null;
                        dialogImage = null;
                        npcFrame = 0;
                        bagScroll = 0;
                        bagCursor = 0;
                        shopPage = 0;
                        cursor = 0;
                        // Back from the bag grid reopens the game menu on entry 2, while deposit
                        // and sell return to the field. Cursors and cached images are reset first,
                        // so the next grid starts at slot 0.
                        if (currentScreen == 19) {
                            currentScreen = 16;
                            menuIndex = 2;
                            break;
                        }
                        if (currentScreen != 57 && currentScreen != 69 && currentScreen != 67) {
                            break;
                        }
                        currentScreen = 6;
                        menuIndex = 0;
                        break;
                    case -5:
                        // Fire opens the popup only if the visible cell holds an item. The
                        // three-entry text differs per grid, and in the bag grid item 34 gets a
                        // different second entry.
                        if (visibleItems[bagCursor - bagScroll * 4] > 0) {
                            returnState = currentScreen;
                            if (currentScreen == 19) {
                                optionLines = wrapText(new StringBuffer().append("\u67e5\u770b\n")
                                        .append(bagItems[bagCursor] == 34 ? "\u4f7f\u7528\n" : "\u4e22\u5f03\n")
                                        .append("\u53d6\u6d88\n").toString(), screenWidth - 35, textFont, '\n');
                                currentScreen = -13;
                            } else if (currentScreen == 57) {
                                optionLines = wrapText("\u67e5\u770b\n\u5b58\u5165\n\u53d6\u6d88\n", screenWidth - 35, textFont, '\n');
                                currentScreen = -16;
                            } else if (currentScreen == 67) {
                                optionLines = wrapText("\u67e5\u770b\n\u51fa\u552e\n\u53d6\u6d88\n", screenWidth - 35, textFont, '\n');
                                currentScreen = -20;
                            }
                        }
                        break;
                    case -4:
                        // Right stays within the current row of four. For example, bagCursor 6 has
                        // row start 4 and can reach 7 but no further.
                        if (bagCursor < bagCursor / 4 * 4 + 3) {
                            bagCursor++;
                        }
                        selectItem(bagItems, bagCursor);
                        break;
                    case -3:
                        // Left stops at the row start, bagCursor / 4 * 4.
                        if (bagCursor > bagCursor / 4 * 4) {
                            bagCursor--;
                        }
                        selectItem(bagItems, bagCursor);
                        break;
                    case -2:
                        // Down moves one row, and a move past the last slot is undone. When the
                        // row leaves the four visible rows, bagScroll advances, capped at the row
                        // of the last slot, (length - 1) / 4; with 32 slots that is 7.
                        bagCursor += 4;
                        if (bagCursor > bagItems.length - 1) {
                            bagCursor -= 4;
                        }
                        if (bagCursor / 4 - bagScroll > 3) {
                            bagScroll++;
                            if (bagScroll > (bagItems.length - 1) / 4) {
                                bagScroll = (bagItems.length - 1) / 4;
                            }
                            refreshBagIcons(bagScroll * 4);
                        }
                        selectItem(bagItems, bagCursor);
                        break;
                    case -1:
                        // Up moves one row, is undone below 0, and scrolls back when the row is
                        // above bagScroll.
                        bagCursor -= 4;
                        if (bagCursor < 0) {
                            bagCursor += 4;
                        }
                        if (bagCursor / 4 < bagScroll) {
                            bagScroll--;
                            if (bagScroll < 0) {
                                bagScroll = 0;
                            }
                            refreshBagIcons(bagScroll * 4);
                        }
                        selectItem(bagItems, bagCursor);
                        break;
                    default:
                        break;
                }
                break;
            case 21:
                // Scrolling screen opened from game menu entry 3. Back restores that entry.
                switch (mapKey(lastKey)) {
                    case -7:
                        itemImages = null;
                        pointerImage = null;
                        menuScroll = 0;
                        menuIndex = 3;
                        bagScroll = 0;
                        bagCursor = 0;
                        shopPage = 0;
                        cursor = 0;
                        currentScreen = 16;
                        break;
                    case -2:
                        downPressed = true;
                        break;
                    case -1:
                        upPressed = true;
                        break;
                    default:
                        break;
                }
                break;
            case 22:
            case 24:
            case 25:
                // Shops: 22 sells weapons (two pages of three per gender), 24 armour and 25 other
                // items, three each.
                switch (mapKey(lastKey)) {
                    case -7:
                        itemImages = null;
                        portraitImage = null;
                        dialogImage = null;
                        npcFrame = 0;
                        currentScreen = 6;
                        break;
                    case -5:
                        {
                            int found = 0;
                            int result = 0;
                            // cursor 3 exists only in the weapon shop. It flips shopPage between 0
                            // and 1 instead of buying.
                            if (cursor != 3) {
                                int slot = 0;
                                // Buying uses the first empty bag slot only. The price is column 6
                                // of itemStats for the item id (ids start at 1) times 100, so a
                                // value of 5 costs 500 gold. Only the id is written to the slot.
                                while (slot < bagItems.length) {
                                    if (bagItems[slot] != 0) {
                                        slot++;
                                        continue;
                                    }
                                    if (currentScreen == 22) {
                                        if (player.gold >= itemStats[weaponShopItems[isMale ? 0 : 1][shopPage * 3 + cursor] - 1][6] * 100) {
                                            bagItems[slot] = weaponShopItems[isMale ? 0 : 1][shopPage * 3 + cursor];
                                            player.gold -= itemStats[weaponShopItems[isMale ? 0 : 1][shopPage * 3 + cursor] - 1][6] * 100;
                                            result = 3;
                                        } else {
                                            result = 1;
                                        }
                                    } else if (currentScreen == 24) {
                                        if (player.gold >= itemStats[armorShopItems[cursor] - 1][6] * 100) {
                                            bagItems[slot] = armorShopItems[cursor];
                                            player.gold -= itemStats[armorShopItems[cursor] - 1][6] * 100;
                                            result = 3;
                                        } else {
                                            result = 1;
                                        }
                                    } else if (currentScreen == 25) {
                                        if (player.gold >= itemStats[miscShopItems[cursor] - 1][6] * 100) {
                                            bagItems[slot] = miscShopItems[cursor];
                                            player.gold -= itemStats[miscShopItems[cursor] - 1][6] * 100;
                                            result = 3;
                                        } else {
                                            result = 1;
                                        }
                                    }
                                    found = 1;
                                    break;
                                }
                                // result is 3 when bought (message 15), 1 when gold is short
                                // (message 1), 2 when the bag is full (message 3), and 0 on a page
                                // flip (no message).
                                if (found == 0) {
                                    result = 2;
                                }
                            } else {
                                shopPage = 1 - shopPage;
                            }
                            returnState = currentScreen;
                            if (result == 3) {
                                showPopup(15);
                                break;
                            }
                            if (result == 1) {
                                showPopup(1);
                                break;
                            }
                            if (result == 2) {
                                showPopup(3);
                            }
                            break;
                        }
                    case -2:
                        // The weapon-shop cursor wraps over 0..3, the other shops over 0..2.
                        if (currentScreen == 22) {
                            if (++cursor > 3) {
                                cursor = 0;
                            }
                            break;
                        }
                        if (currentScreen == 24) {
                            if (++cursor > 2) {
                                cursor = 0;
                            }
                            break;
                        }
                        if (currentScreen == 25 && ++cursor > 2) {
                            cursor = 0;
                        }
                        break;
                    case -1:
                        if (--cursor < 0) {
                            if (currentScreen == 22) {
                                cursor = 3;
                            } else if (currentScreen == 24) {
                                cursor = 2;
                            } else if (currentScreen == 25) {
                                cursor = 2;
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 23:
            case 53:
            case 55:
            case 56:
                // NPC menus: 23 offers the shop choice (53) or the sell grid; 53 picks one of
                // three shops; 56 picks the deposit or withdraw grid; 55 has a single action.
                if (mapKey(lastKey) == -5) {
                    if (menuIndex == 0) {
                        if (currentScreen == 23) {
                            setDialogMode((byte) 53);
                            break;
                        }
                        if (currentScreen == 53) {
                            // itemImages is indexed by item id and sized like the bag, so shop
                            // item ids must stay below bagItems.length. Only the six weapons of
                            // the current gender row are loaded.
                            itemImages = new Image[bagItems.length];
                            for (int index = 0; index < 6; index++) {
                                itemImages[weaponShopItems[isMale ? 0 : 1][index]] = loadImage(new StringBuffer().append("/").append(weaponShopItems[isMale ? 0 : 1][index])
                                        .append(".png").toString());
                            }
                            bagScroll = 0;
                            bagCursor = 0;
                            shopPage = 0;
                            cursor = 0;
                            currentScreen = 22;
                            break;
                        }
                        if (currentScreen == 56) {
                            // Slots are compacted before the grid opens, so items fill the cells
                            // from slot 0.
                            compactItems(bagItems);
                            bagScroll = 0;
                            bagCursor = 0;
                            shopPage = 0;
                            cursor = 0;
                            // A new 16-entry window is allocated before the refresh fills it from
                            // row 0.
                            visibleItems = new byte[16];
                            refreshBagIcons(0);
                            returnState = currentScreen;
                            menuIndex = 0;
                            if (pointerImage == null) {
                                pointerImage = loadImage("/selarr.png");
                            }
                            currentScreen = 57;
                            selectItem(visibleItems, 0);
                            break;
                        }
                        if (currentScreen == 55) {
                            // Once attributePoints is positive, confirming loads map 57. Otherwise
                            // the action needs level 25 and 3000 gold, then sets attributePoints
                            // to 1 and charges the gold. Each outcome shows text on screen 98,
                            // which returns to returnState on any key.
                            if (player.attributePoints > 0) {
                                loadMap(57);
                                break;
                            }
                            if (player.level < 25) {
                                currentScreen = 98;
                                dialogLines = wrapText("\u7b49\u7ea7\u4e0d\u591f\n", screenWidth - 35, textFont, '\n');
                                break;
                            }
                            if (player.gold < 3000) {
                                currentScreen = 98;
                                dialogLines = wrapText("\u91d1\u94b1\u4e0d\u8db3\n", screenWidth - 35, textFont, '\n');
                                break;
                            }
                            currentScreen = 98;
                            player.attributePoints = 1;
                            player.gold -= 3000;
                            dialogLines = wrapText("\u9886\u609f\u9a7e\u4e91\u4e4b\u672f\n", screenWidth - 35, textFont, '\n');
                        }
                        break;
                    }
                    if (menuIndex == 1) {
                        if (currentScreen == 23) {
                            compactItems(bagItems);
                            bagScroll = 0;
                            bagCursor = 0;
                            shopPage = 0;
                            cursor = 0;
                            visibleItems = new byte[16];
                            refreshBagIcons(0);
                            returnState = currentScreen;
                            if (pointerImage == null) {
                                pointerImage = loadImage("/selarr.png");
                            }
                            currentScreen = 67;
                            selectItem(visibleItems, 0);
                            break;
                        }
                        if (currentScreen == 53) {
                            itemImages = new Image[bagItems.length];
                            for (int index = 0; index < 3; index++) {
                                itemImages[armorShopItems[index]] = loadImage(new StringBuffer().append("/").append(armorShopItems[index]).append(".png").toString());
                            }
                            bagScroll = 0;
                            bagCursor = 0;
                            shopPage = 0;
                            cursor = 0;
                            currentScreen = 24;
                            break;
                        }
                        if (currentScreen == 56) {
                            compactItems(storageItems);
                            bagScroll = 0;
                            bagCursor = 0;
                            shopPage = 0;
                            cursor = 0;
                            visibleItems = new byte[16];
                            refreshStorageIcons(0);
                            returnState = currentScreen;
                            if (pointerImage == null) {
                                pointerImage = loadImage("/selarr.png");
                            }
                            currentScreen = 69;
                            selectItem(visibleBagItems, 0);
                            break;
                        }
                        if (currentScreen == 55) {}
                        break;
                    }
                    if (menuIndex == 2 && currentScreen == 53) {
                        itemImages = new Image[bagItems.length];
                        for (int index = 0; index < miscShopItems.length; index++) {
                            itemImages[miscShopItems[index]] = loadImage(new StringBuffer().append("/").append(miscShopItems[index]).append(".png").toString());
                        }
                        bagScroll = 0;
                        bagCursor = 0;
                        shopPage = 0;
                        cursor = 0;
                        currentScreen = 25;
                    }
                    break;
                }
                // Up and down are ignored on 55. Screen 53 wraps over three entries, 23 and 56
                // over two.
                if (mapKey(lastKey) == -1) {
                    if (currentScreen == 55) {
                        break;
                    }
                    if (currentScreen == 53) {
                        if (--menuIndex < 0) {
                            menuIndex = 2;
                        }
                        break;
                    }
                    if (--menuIndex < 0) {
                        menuIndex = 1;
                    }
                    break;
                }
                if (mapKey(lastKey) == -2) {
                    if (currentScreen == 55) {
                        break;
                    }
                    if (currentScreen == 53) {
                        if (++menuIndex > 2) {
                            menuIndex = 0;
                        }
                        break;
                    }
                    if (++menuIndex > 1) {
                        menuIndex = 0;
                    }
                    break;
                }
                // Back resets all cursors and returns every menu to the field. From 53 it also
                // drops the shop images.
                if (mapKey(lastKey) == -7) {
                    bagScroll = 0;
                    bagCursor = 0;
                    shopPage = 0;
                    cursor = 0;
                    if (currentScreen != 23 && currentScreen != 55) {
                        if (currentScreen == 53) {
                            menuIndex = 0;
                            itemImages = null;
                            portraitImage = null;
                            dialogImage = null;
                            npcFrame = 0;
                            currentScreen = 6;
                            break;
                        }
                        if (currentScreen == 56) {
                            portraitImage = null;
                            dialogImage = null;
                            currentScreen = 6;
                        }
                        break;
                    }
                    portraitImage = null;
                    dialogImage = null;
                    npcFrame = 0;
                    currentScreen = 6;
                }
                break;
            case 39:
            case 46:
                // 39 is the skill screen and 46 the key-slot list, which opens 40 on fire. Back
                // from 46 returns to pause menu 11, and back from 39 to the field.
                switch (mapKey(lastKey)) {
                    case -7:
                        menuIndex = 0;
                        pointerImage = null;
                        portraitImage = null;
                        dialogImage = null;
                        menuTimer = 100;
                        if (currentScreen == 46) {
                            currentScreen = 11;
                            break;
                        }
                        currentScreen = 6;
                        break;
                    case -5:
                        if (currentScreen == 46) {
                            cursor = 0;
                            currentScreen = 40;
                            break;
                        }
                        if (currentScreen == 39) {
                            returnState = currentScreen;
                            switch (menuIndex) {
                                case 0:
                                    showPopup(12);
                                    break;
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    {
                                        // Skills are learned in order: entry n needs skillLevel ==
                                        // n and costs[n] skill points, so entry 2 costs 10. The
                                        // checks run in this order: too few points (message 11),
                                        // level not yet reached (13), already learned (12). Entry
                                        // 0 always gives message 12.
                                        int[] costs = {0, 7, 10, 12, 13};
                                        if (player.skillPoints < costs[menuIndex]) {
                                            showPopup(11);
                                            break;
                                        }
                                        if (player.skillLevel < menuIndex) {
                                            showPopup(13);
                                            break;
                                        }
                                        if (player.skillLevel > menuIndex) {
                                            showPopup(12);
                                            break;
                                        }
                                        if (player.skillLevel == menuIndex) {
                                            player.skillLevel++;
                                            player.skillPoints -= costs[menuIndex];
                                            showPopup(14);
                                        }
                                        break;
                                    }
                                default:
                                    break;
                            }
                        }
                        break;
                    case -4:
                        // Wraps over the skill images, one per entry.
                        if (++menuIndex > skillImages.length - 1) {
                            menuIndex = 0;
                        }
                        break;
                    case -3:
                        if (--menuIndex < 0) {
                            menuIndex = skillImages.length - 1;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 40:
                switch (mapKey(lastKey)) {
                    case -7:
                        currentScreen = 46;
                        break;
                    case -5:
                        // swap the hotkey so each skill stays bound to one key
                        for (int index = 0; index < this.hotkeys.length; index++) {
                            if (this.hotkeys[index] == (byte) cursor) {
                                this.hotkeys[index] = this.hotkeys[menuIndex];
                            }
                        }
                        this.hotkeys[menuIndex] = (byte) cursor;
                        returnState = currentScreen;
                        showPopup(30);
                        break;
                    case -4:
                        // The key-slot cursor wraps over 0..4.
                        if (++cursor > 4) {
                            cursor = 0;
                        }
                        break;
                    case -3:
                        if (--cursor < 0) {
                            cursor = 4;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 47:
            case 60:
                // The raw key -7 leaves. Raw codes -2, 56, -1 and 52 all flip between the two
                // entries.
                if (lastKey == -7) {
                    currentScreen = 6;
                    break;
                }
                if (mapKey(lastKey) == -5) {
                    // Only entry 0 of screen 60 acts. It shows the attribute-reset offer on screen
                    // 74.
                    if (menuIndex == 0) {
                        if (currentScreen == 60) {
                            dialogLines = wrapText("\u6211\u53ef\u4ee5\u4e3a\u60a8\u6e05\u6d17\u8eab\u4e0a\u7684\u5c5e\u6027\u70b9\n",
                                    screenWidth - 35, textFont, '\n');
                            currentScreen = 74;
                        }
                        break;
                    }
                    if (menuIndex == 1) {}
                    break;
                }
                if (lastKey != -2 && lastKey != 56 && lastKey != -1 && lastKey != 52) {
                    break;
                }
                menuIndex = 1 - menuIndex;
                break;
            case 54:
                if (mapKey(lastKey) == -5) {
                    // Potion shop: entry 0 opens quantity screen 66. Entry 1 shows the upgrade
                    // cost for the current potionLevel (level potionLevel*10, gold
                    // 10000*potionLevel²) on screen 92.
                    if (menuIndex == 0) {
                        currentScreen = 66;
                        buyCount = 0;
                        pointerImage = loadImage("/selarr.png");
                        potionImage = loadImage("/36.png");
                        break;
                    }
                    if (menuIndex == 1) {
                        dialogLines = wrapText(new StringBuffer().append("\u5f53\u524d\u836f\u6c34\u7b49\u7ea7\u4e3a").append(potionLevel)
                                .append("\u7ea7\uff0c\u9700\u8981").append(potionLevel * 10).append("\u7ea7\u548c")
                                .append(10000 * potionLevel * potionLevel)
                                .append("\u91d1\u5e01\uff0c\u786e\u5b9a\u8981\u5347\u7ea7\u836f\u6c34\u5417\uff1f")
                                .toString(), screenWidth - 20, textFont, '\n');
                        currentScreen = 92;
                    }
                    break;
                }
                if (mapKey(lastKey) == -1) {
                    if (--menuIndex < 0) {
                        menuIndex = 2;
                    }
                    break;
                }
                if (mapKey(lastKey) == -2) {
                    if (++menuIndex > 2) {
                        menuIndex = 0;
                    }
                    break;
                }
                if (mapKey(lastKey) == -7) {
                    portraitImage = null;
                    dialogImage = null;
                    currentScreen = 6;
                }
                break;
            case 58:
            case 61:
                if (lastKey == -7) {
                    portraitImage = null;
                    dialogImage = null;
                    currentScreen = 6;
                    break;
                }
                if (mapKey(lastKey) == -5) {
                    // 61 opens the forge (81) with the cursor on forge slot 0, after compacting
                    // the bag so the bag list starts with items. 58 opens skill screen 39.
                    if (currentScreen == 61) {
                        refreshBagList(0);
                        returnState = currentScreen;
                        bagScroll = 0;
                        bagCursor = 0;
                        shopPage = 0;
                        cursor = 0;
                        menuIndex = 0;
                        compactItems(bagItems);
                        if (pointerImage == null) {
                            pointerImage = loadImage("/selarr.png");
                        }
                        currentScreen = 81;
                        selectItem(equipped, 0);
                        break;
                    }
                    if (currentScreen == 58) {
                        if (pointerImage == null) {
                            pointerImage = loadImage("/selarr.png");
                        }
                        menuIndex = 0;
                        currentScreen = 39;
                    }
                }
                break;
            case 65:
            case 66:
                if (mapKey(lastKey) == -5) {
                    // The total is buyCount * potionPrice, so 3 potions at 50 cost 150. Gold is
                    // charged and the count reset only when gold covers the total.
                    if (player.gold >= buyCount * potionPrice) {
                        if (currentScreen != 65) {
                            hpPotionCounts[isMale ? 0 : 1] += buyCount;
                        }
                        player.gold -= buyCount * potionPrice;
                        buyCount = 0;
                    }
                    break;
                }
                if (mapKey(lastKey) == -3) {
                    if (buyCount > 0) {
                        buyCount--;
                    }
                    break;
                }
                if (mapKey(lastKey) == -4) {
                    // More can be added only while gold covers the current total and the stock
                    // plus the count stays under 99.
                    if (player.gold >= buyCount * potionPrice && (currentScreen == 65 ? hpPotionCounts[isMale ? 0 : 1] : mpPotionCounts[isMale ? 0 : 1]) + buyCount < 99) {
                        buyCount++;
                    }
                    break;
                }
                if (mapKey(lastKey) == -7) {
                    pointerImage = null;
                    potionImage = null;
                    portraitImage = null;
                    dialogImage = null;
                    currentScreen = 6;
                }
                break;
            case 69:
                switch (mapKey(lastKey)) {
                    case -7:
                        itemImages = null;
                        pointerImage = null;
                        menuIndex = 0;
                        bagScroll = 0;
                        bagCursor = 0;
                        shopPage = 0;
                        cursor = 0;
                        portraitImage = null;
                        dialogImage = null;
                        npcFrame = 0;
                        currentScreen = 6;
                        break;
                    case -5:
                        // The withdraw popup opens only on an occupied storage slot. bagCursor
                        // indexes storageItems directly here.
                        if (storageItems[bagCursor] > 0) {
                            returnState = currentScreen;
                            optionLines = wrapText("\u67e5\u770b\n\u652f\u53d6\n\u53d6\u6d88\n", screenWidth - 35, textFont, '\n');
                            currentScreen = -18;
                        }
                        break;
                    case -4:
                        // Same row-of-four movement as the bag grids, over storage slots and
                        // bounded by bagItems.length.
                        if (bagCursor < bagCursor / 4 * 4 + 3) {
                            bagCursor++;
                        }
                        selectItem(storageItems, bagCursor);
                        break;
                    case -3:
                        if (bagCursor > bagCursor / 4 * 4) {
                            bagCursor--;
                        }
                        selectItem(storageItems, bagCursor);
                        break;
                    case -2:
                        bagCursor += 4;
                        if (bagCursor > bagItems.length - 1) {
                            bagCursor -= 4;
                        }
                        if (bagCursor / 4 - bagScroll > 3) {
                            bagScroll++;
                            if (bagScroll > (bagItems.length - 1) / 4) {
                                bagScroll = (bagItems.length - 1) / 4;
                            }
                            refreshStorageIcons(bagScroll * 4);
                        }
                        selectItem(storageItems, bagCursor);
                        break;
                    case -1:
                        bagCursor -= 4;
                        if (bagCursor < 0) {
                            bagCursor += 4;
                        }
                        if (bagCursor / 4 < bagScroll) {
                            bagScroll--;
                            if (bagScroll < 0) {
                                bagScroll = 0;
                            }
                            refreshStorageIcons(bagScroll * 4);
                        }
                        selectItem(storageItems, bagCursor);
                        break;
                    default:
                        break;
                }
                break;
            case 70:
            case 71:
            case 72:
            case 73:
                // 70 and 71 return to the deposit grid, 72 and 73 to the withdraw grid.
                if (currentScreen != -17 && currentScreen != 70 && currentScreen != 71) {
                    if (currentScreen != 72 && currentScreen != 73) {
                        break;
                    }
                    currentScreen = 69;
                    break;
                }
                currentScreen = 57;
                break;
            case 74:
                switch (mapKey(lastKey)) {
                    case -7:
                        menuIndex = 0;
                        currentScreen = 6;
                        break;
                    case -5:
                        // A reset needs both equipment slots 0 and 1 empty; otherwise message 34
                        // is shown. Cost example: attributes 5, 3, 2, 0 and 0 sum to 10, costing
                        // 10*400 + 4000 = 8000 gold. Message 23 is shown when gold is short.
                        if (equipped[0] == 0 && equipped[1] == 0) {
                            returnState = currentScreen;
                            // resetting spent attribute points costs gold
                            int cost = (player.strength + player.agility + player.stamina + player.wisdom + player.spirit) * 400 + 4000;
                            if (player.gold >= cost) {
                                // All spent points go back to attributePoints. Base stats return
                                // to 7 attack, 2 defense, 100 HP and 55 MP, with HP and MP
                                // refilled.
                                player.attributePoints = player.attributePoints + player.strength + player.agility + player.stamina + player.wisdom + player.spirit;
                                Actor target1 = player;
                                Actor target2 = player;
                                Actor target3 = player;
                                Actor target4 = player;
                                player.spirit = 0;
                                target4.wisdom = 0;
                                target3.stamina = 0;
                                target2.agility = 0;
                                target1.strength = 0;
                                player.gold -= cost;
                                player.attack = 7;
                                player.defense = 2;
                                Actor target5 = player;
                                player.maxHp = 100;
                                target5.hp = 100;
                                Actor target6 = player;
                                player.maxMp = 55;
                                target6.mp = 55;
                                showPopup(22);
                                break;
                            }
                            showPopup(23);
                            break;
                        }
                        showPopup(34);
                        break;
                    default:
                        break;
                }
                break;
            case 81:
                switch (lastKey) {
                    // The raw key -7 in the forge moves forge items back to the bag. Each goes to
                    // the first empty bag slot, and stays in the forge when none is free.
                    case -7:
                        {
                            // With the cursor on a forge slot there are three outcomes. If both
                            // slots are empty, the screen closes at once. If the selected slot is
                            // occupied, only that item is returned and the screen stays open.
                            // Otherwise both are returned and the screen closes.
                            if (cursor < 2) {
                                if (forgeItems[0] == 0 && forgeItems[1] == 0) {
                                    itemImages = null;
                                    menuIndex = 0;
                                    portraitImage = null;
                                    dialogImage = null;
                                    npcFrame = 0;
                                    currentScreen = 6;
                                    break;
                                }
                                if (forgeItems[cursor] > 0) {
                                    for (int slot = 0; slot < bagItems.length; slot++) {
                                        if (bagItems[slot] == 0) {
                                            bagItems[slot] = forgeItems[cursor];
                                            bagAttributes[slot] = forgeAttributes[cursor];
                                            bagGrades[slot] = forgeGrades[cursor];
                                            forgeItems[cursor] = 0;
                                            forgeAttributes[cursor] = 0;
                                            forgeGrades[cursor] = 0;
                                            refreshBagList(bagScroll);
                                            break;
                                        }
                                    }
                                    break;
                                }
                                int unused = 0;
                                for (int forgeSlot = 0; forgeSlot < 2; forgeSlot++) {
                                    if (forgeItems[forgeSlot] > 0) {
                                        for (int slot = 0; slot < bagItems.length; slot++) {
                                            if (bagItems[slot] == 0) {
                                                bagItems[slot] = forgeItems[forgeSlot];
                                                bagAttributes[slot] = forgeAttributes[forgeSlot];
                                                bagGrades[slot] = forgeGrades[forgeSlot];
                                                forgeItems[forgeSlot] = 0;
                                                forgeAttributes[forgeSlot] = 0;
                                                forgeGrades[forgeSlot] = 0;
                                                int moved = 1;
                                                break;
                                            }
                                        }
                                    }
                                }
                                itemImages = null;
                                menuIndex = 0;
                                portraitImage = null;
                                dialogImage = null;
                                npcFrame = 0;
                                currentScreen = 6;
                                break;
                            }
                            // With the cursor in the bag list, both forge slots are returned and
                            // the screen closes.
                            int unused = 0;
                            for (int forgeSlot = 0; forgeSlot < 2; forgeSlot++) {
                                if (forgeItems[forgeSlot] > 0) {
                                    for (int slot = 0; slot < bagItems.length; slot++) {
                                        if (bagItems[slot] == 0) {
                                            bagItems[slot] = forgeItems[forgeSlot];
                                            bagAttributes[slot] = forgeAttributes[forgeSlot];
                                            bagGrades[slot] = forgeGrades[forgeSlot];
                                            forgeItems[forgeSlot] = 0;
                                            forgeAttributes[forgeSlot] = 0;
                                            forgeGrades[forgeSlot] = 0;
                                            int moved = 1;
                                            break;
                                        }
                                    }
                                }
                            }
                            itemImages = null;
                            menuIndex = 0;
                            portraitImage = null;
                            dialogImage = null;
                            npcFrame = 0;
                            currentScreen = 6;
                            break;
                        }
                    case -6:
                        // -6 combines only when both forge slots hold an item.
                        if (forgeItems[0] > 0 && forgeItems[1] > 0) {
                            combineItems();
                        }
                        break;
                    case -5:
                    case 53:
                        {
                            int hasItem = 0;
                            // Same popup rule as the equipment screen: -22 for an occupied forge
                            // slot, -24 for a bag entry. Both return to 81.
                            if (cursor < 2) {
                                if (forgeItems[cursor] > 0) {
                                    hasItem = 1;
                                }
                            } else if (visibleBagItems[bagCursor - bagScroll] > 0) {
                                hasItem = 1;
                            }
                            if (hasItem != 0) {
                                if (cursor < 2) {
                                    returnState = 81;
                                    currentScreen = -22;
                                    menuIndex = 0;
                                    optionLines = wrapText("\u67e5\u770b\n\u5bfc\u51fa\n\u53d6\u6d88\n", screenWidth - 35, textFont, '\n');
                                } else {
                                    returnState = 81;
                                    currentScreen = -24;
                                    menuIndex = 0;
                                    optionLines = wrapText("\u67e5\u770b\n\u5bfc\u5165\n\u53d6\u6d88\n", screenWidth - 35, textFont, '\n');
                                }
                            }
                            break;
                        }
                    case -4:
                    case 54:
                        // On the forge slots, left and right toggle between 0 and 1. In the bag
                        // list they move one slot, as in state 17.
                        if (cursor < 2) {
                            cursor = 1 - cursor;
                            selectItem(forgeItems, cursor);
                            break;
                        }
                        if (++bagCursor > bagSize - 1) {
                            bagCursor = bagSize - 1;
                        }
                        if (bagCursor - bagScroll >= 4) {
                            bagScroll++;
                            if (bagScroll > bagSize - 4) {
                                bagScroll = bagSize - 4;
                            }
                            refreshBagList(bagScroll);
                        }
                        selectItem(bagItems, bagCursor);
                        break;
                    case -3:
                    case 52:
                        if (cursor < 2) {
                            cursor = 1 - cursor;
                            selectItem(forgeItems, cursor);
                            break;
                        }
                        if (--bagCursor < 0) {
                            bagCursor = 0;
                        }
                        if (bagCursor < bagScroll) {
                            bagScroll--;
                            if (bagScroll < 0) {
                                bagScroll = 0;
                            }
                            refreshBagList(bagScroll);
                        }
                        selectItem(bagItems, bagCursor);
                        break;
                    case -2:
                    case 56:
                        // Down from the forge slots jumps to the bag list (cursor 2) and keeps
                        // bagCursor.
                        if (cursor < 2) {
                            cursor = 2;
                            selectItem(bagItems, bagCursor);
                        }
                        break;
                    case -1:
                    case 50:
                        // Up acts only from the bag list, going to forge slot 1.
                        if (cursor < 2 || cursor != 2) {
                            break;
                        }
                        cursor = 1;
                        selectItem(forgeItems, cursor);
                        break;
                    default:
                        break;
                }
                break;
            case 92:
                if (mapKey(lastKey) == -7) {
                    currentScreen = 6;
                    break;
                }
                if (mapKey(lastKey) == -5) {
                    // The upgrade needs 10000*potionLevel² gold and character level
                    // potionLevel*10. The outcome screens are 93 for success, 94 for too little
                    // gold and 95 for too low a level.
                    if (player.gold >= 10000 * potionLevel * potionLevel) {
                        if (player.level >= potionLevel * 10) {
                            potionLevel++;
                            player.gold -= 10000 * potionLevel * potionLevel;
                            currentScreen = 93;
                            break;
                        }
                        currentScreen = 95;
                        break;
                    }
                    currentScreen = 94;
                }
                break;
            case 93:
            case 94:
            case 95:
                // Any key on the result screens rebuilds the upgrade offer for the current
                // potionLevel and returns to 92.
                dialogLines = wrapText(new StringBuffer().append("\u5f53\u524d\u836f\u6c34\u7b49\u7ea7\u4e3a").append(potionLevel)
                        .append("\u7ea7\uff0c\u9700\u8981").append(potionLevel * 10).append("\u7ea7\u548c")
                        .append(10000 * potionLevel * potionLevel)
                        .append("\u91d1\u5e01\uff0c\u786e\u5b9a\u8981\u5347\u7ea7\u836f\u6c34\u5417\uff1f").toString(),
                        screenWidth - 20, textFont, '\n');
                currentScreen = 92;
                break;
            case 96:
                // Clears popupShown before returning to returnState.
                popupShown = false;
                currentScreen = returnState;
                break;
            case 102:
                if (mapKey(lastKey) == -5) {
                    // First-run sound prompt: fire turns sound on and the raw key -7 turns it off.
                    // Both go through applySoundChoice.
                    soundOn = 1;
                    soundPromptImage = null;
                    applySoundChoice();
                    break;
                }
                if (lastKey == -7) {
                    soundOn = 0;
                    soundPromptImage = null;
                    applySoundChoice();
                }
                break;
            case 103:
                if (mapKey(lastKey) == -5) {
                    // Toggles sound from the title. Turning it on plays track 0.
                    soundOn = 1 - soundOn;
                    if (soundOn == 1) {
                        playMusic(0);
                        break;
                    }
                    stopMusic();
                    break;
                }
                if (mapKey(lastKey) == -7) {
                    if (titleImage == null) {
                        titleImage = loadImage("/title.png");
                    }
                    currentScreen = 2;
                }
                break;
            case 104:
                if (mapKey(lastKey) == -7) {
                    cachedImages = null;
                    finishEnding();
                }
                break;
            case 106:
                if (mapKey(lastKey) == -5) {
                    // menuIndex 0 picks the "MAN" store and 1 the "WOMEN" store. The game loads
                    // only if that record store exists; otherwise only isMale changes.
                    isMale = menuIndex == 0;
                    String storeName = "MAN";
                    if (menuIndex == 1) {
                        storeName = "WOMEN";
                    }
                    if (hasRecordStore(storeName)) {
                        enterGame((byte) 1);
                    }
                    break;
                }
                if (mapKey(lastKey) != -3 && mapKey(lastKey) != -4) {
                    if (mapKey(lastKey) == -7) {
                        showMainMenu();
                    }
                    break;
                }
                menuIndex = 1 - menuIndex;
                break;
            case 112:
                // Paid revive. On success HP and MP are refilled, poison and paralysis cleared,
                // 1000 gold added, and item 26 placed in the first empty slot (if any);
                // protectTimer is set to 30. A failed payment or the back key goes to screen 42.
                if (mapKey(lastKey) == -5) {
                    if (requestPayment("", "BILLING_CODE_PLACEHOLDER")) {
                        player.hp = player.maxHp;
                        player.mp = player.maxMp;
                        Actor target1 = player;
                        player.poisonTime = 0;
                        target1.paralysisTime = 0;
                        player.gold += 1000;
                        for (int slot = 0; slot < bagItems.length; slot++) {
                            if (bagItems[slot] == 0) {
                                bagItems[slot] = 26;
                                break;
                            }
                        }
                        protectTimer = 30;
                        currentScreen = 6;
                        break;
                    }
                    currentScreen = 42;
                    break;
                }
                if (lastKey == -7) {
                    currentScreen = 42;
                    break;
                }
                if (lastKey != -2 && lastKey != 56) {
                    if (lastKey != -1 && lastKey != 50) {
                        break;
                    }
                    upPressed = true;
                    break;
                }
                downPressed = true;
                break;
            case 114:
                if (mapKey(lastKey) == -5) {
                    if (requestPayment("", "BILLING_CODE_PLACEHOLDER")) {
                        // The count is rewritten as the only record of "cy3" by deleting and
                        // recreating the store. Record store errors are ignored, so the in-memory
                        // count still rises.
                        revivePurchases++;
                        try {
                            RecordStore.deleteRecordStore("cy3");
                        } catch (RecordStoreException ignored) {}
                        try {
                            RecordStore store = RecordStore.openRecordStore("cy3", true);
                            byte[] data = new byte[1];
                            data[0] = revivePurchases;
                            store.addRecord(data, 0, data.length);
                            store.closeRecordStore();
                        } catch (RecordStoreException ignored) {}
                        currentScreen = 6;
                        break;
                    }
                    // A declined or failed payment loads the map whose id is one below the current
                    // one.
                    loadMap(stages[2].value - 1);
                    break;
                }
                if (lastKey == -7) {
                    loadMap(stages[2].value - 1);
                    break;
                }
                if (lastKey != -2 && lastKey != 56) {
                    if (lastKey != -1 && lastKey != 50) {
                        break;
                    }
                    upPressed = true;
                    break;
                }
                downPressed = true;
                break;
            case 116:
                if (mapKey(lastKey) == -5) {
                    // At most 5 multiplier purchases are allowed. After that, fire just returns to
                    // the field.
                    if (expMultiplierLevel < 5) {
                        if (requestPayment("", "BILLING_CODE_PLACEHOLDER")) {
                            expMultiplierLevel++;
                            try {
                                RecordStore.deleteRecordStore("cy3exp");
                            } catch (RecordStoreException ignored) {}
                            try {
                                RecordStore store = RecordStore.openRecordStore("cy3exp", true);
                                byte[] data = new byte[1];
                                data[0] = expMultiplierLevel;
                                store.addRecord(data, 0, data.length);
                                store.closeRecordStore();
                            } catch (RecordStoreException ignored) {}
                            // Exp is set to expForLevel of the current level before isLevelUpThreshold
                            // runs. The text then shows expMultiplierLevel + 1 and the resulting
                            // level. The game is saved at once, and screen 117 returns to the
                            // field.
                            player.exp = expForLevel(player.level);
                            isLevelUpThreshold(player.level);
                            textOffset = 10;
                            dialogLines = wrapText(new StringBuffer()
                                    .append("\u606d\u559c\u8d2d\u4e70\u6210\u529f\u3002\u5f53\u524d\u7ecf\u9a8c\u500d\u6570\u4e3a:")
                                    .append(expMultiplierLevel + 1)
                                    .append("\uff0c\u4eba\u7269\u5347\u7ea7\u6210\u529f\uff0c\u5f53\u524d\u4eba\u7269\u7b49\u7ea7\u4e3a")
                                    .append(player.level)
                                    .append("\u3002\u611f\u8c22\u60a8\u5bf9\u6e38\u620f\u7684\u652f\u6301\uff0c\u795d\u60a8\u6e38\u620f\u6109\u5feb\u3002")
                                    .toString(), screenWidth - 10, textFont, '\n');
                            saveGame();
                            returnState = 116;
                            currentScreen = 117;
                        }
                        break;
                    }
                    currentScreen = 6;
                    break;
                }
                if (lastKey == -7) {
                    currentScreen = 6;
                    break;
                }
                if (lastKey != -2 && lastKey != 56) {
                    if (lastKey != -1 && lastKey != 50) {
                        break;
                    }
                    upPressed = true;
                    break;
                }
                downPressed = true;
                break;
            case 117:
            case 119:
                currentScreen = 6;
                break;
            case 118:
                if (mapKey(lastKey) == -5) {
                    if (requestPayment("", "BILLING_CODE_PLACEHOLDER")) {
                        // Adds 20000 gold and item 26 (if a slot is free), saves, and shows the
                        // confirmation on 119.
                        player.gold += 20000;
                        textOffset = 8;
                        dialogLines = wrapText(new StringBuffer()
                                .append("\u606d\u559c\u8d2d\u4e70\u6210\u529f\u3002\u5f53\u524d\u6301\u6709\u91d1\u94b1:")
                                .append(player.gold)
                                .append("\u3002\u5e76\u83b7\u5f97\u4e0a\u53e4\u4e4b\u77f3\u3002\u611f\u8c22\u60a8\u5bf9\u6211\u4eec\u6e38\u620f\u7684\u652f\u6301\uff0c\u795d\u60a8\u6e38\u620f\u6109\u5feb\u3002")
                                .toString(), screenWidth - 10, textFont, '\n');
                        for (int slot = 0; slot < bagItems.length; slot++) {
                            if (bagItems[slot] == 0) {
                                bagItems[slot] = 26;
                                break;
                            }
                        }
                        saveGame();
                        currentScreen = 119;
                    }
                    break;
                }
                if (lastKey == -7) {
                    currentScreen = 6;
                    break;
                }
                if (lastKey != -2 && lastKey != 56) {
                    if (lastKey != -1 && lastKey != 50) {
                        break;
                    }
                    upPressed = true;
                    break;
                }
                downPressed = true;
                break;
            case 120:
                if (mapKey(lastKey) == -5) {
                    if (requestPayment("", "BILLING_CODE_PLACEHOLDER")) {
                        // Bundle: 20000 gold, item 25 with attribute 39 and grade 8, then items
                        // 28, 30, 29 and 31, each in the next empty slot. Items that find no empty
                        // slot are not added. The game is saved before screen 121, whose key loads
                        // map 0.
                        player.gold += 20000;
                        textOffset = 10;
                        dialogLines = wrapText(new StringBuffer()
                                .append("\u606d\u559c\u64cd\u4f5c\u6210\u529f\u3002\u83b7\u5f97\u5927\u793c\u5305\uff1a\u7ec8\u6781\u9632\u5177\u65e0\u6781\uff0c\u5e78\u8fd0\u5b9d\u77f3\uff0c\u6076\u9b54\u5b9d\u77f3\uff0c\u795d\u798f\u5b9d\u77f3\uff0c\u5353\u8d8a\u5b9d\u77f3\u3002\u91d1\u5e0120000\u3002\u5f53\u524d\u6301\u6709\u91d1\u94b1:")
                                .append(player.gold)
                                .append(".\u518d\u6b21\u611f\u8c22\u60a8\u5bf9\u6e38\u620f\u7684\u652f\u6301\uff0c\u795d\u60a8\u6e38\u620f\u6109\u5feb\u3002")
                                .toString(), screenWidth - 10, textFont, '\n');
                        for (int slot = 0; slot < bagItems.length; slot++) {
                            if (bagItems[slot] == 0) {
                                bagItems[slot] = 25;
                                bagAttributes[slot] = 39;
                                bagGrades[slot] = 8;
                                break;
                            }
                        }
                        for (int slot = 0; slot < bagItems.length; slot++) {
                            if (bagItems[slot] == 0) {
                                bagItems[slot] = 28;
                                break;
                            }
                        }
                        for (int slot = 0; slot < bagItems.length; slot++) {
                            if (bagItems[slot] == 0) {
                                bagItems[slot] = 30;
                                break;
                            }
                        }
                        for (int slot = 0; slot < bagItems.length; slot++) {
                            if (bagItems[slot] == 0) {
                                bagItems[slot] = 29;
                                break;
                            }
                        }
                        for (int slot = 0; slot < bagItems.length; slot++) {
                            if (bagItems[slot] == 0) {
                                bagItems[slot] = 31;
                                break;
                            }
                        }
                        saveGame();
                        currentScreen = 121;
                    }
                    break;
                }
                // Back here also loads map 0.
                if (lastKey == -7) {
                    loadMap(0);
                    break;
                }
                if (lastKey != -2 && lastKey != 56) {
                    if (lastKey != -1 && lastKey != 50) {
                        break;
                    }
                    upPressed = true;
                    break;
                }
                downPressed = true;
                break;
            case 121:
                loadMap(0);
                break;
            case 125:
                if (mapKey(lastKey) == -5) {
                    // The purchase runs only when both scans find empty slots. Otherwise the
                    // bag-space text is shown on screen 126.
                    int bagFull = 1;
                    int noSecondSlot = 1;
                    for (int slot = 0; slot < bagItems.length; slot++) {
                        if (bagItems[slot] == 0) {
                            bagFull = 0;
                        }
                        for (int next = slot + 1; next < bagItems.length; next++) {
                            if (bagItems[next] == 0) {
                                noSecondSlot = 0;
                            }
                        }
                    }
                    if (bagFull == 0 && noSecondSlot == 0) {
                        if (requestPayment("", "BILLING_CODE_PLACEHOLDER")) {
                            int unusedA = 0;
                            int unusedB = 0;
                            // Reward ids follow the level: weapon level/5 + 1 and armour level/10
                            // + 21, both fixed at 9 and 25 above level 40. At level 23 that is
                            // weapon 5 and armour 23, and at level 40 it is already 9 and 25.
                            int weaponId = player.level / 5 + 1;
                            int armorId = player.level / 10 + 21;
                            if (player.level > 40) {
                                weaponId = 9;
                                armorId = 25;
                            }
                            for (int slot = 0; slot < bagItems.length; slot++) {
                                if (bagItems[slot] == 0) {
                                    // The weapon gets attribute 24 and the armour 39, both grade
                                    // 8. cardNames is read with id - 1 for the confirmation text.
                                    bagItems[slot] = (byte) weaponId;
                                    bagAttributes[slot] = 24;
                                    bagGrades[slot] = 8;
                                    break;
                                }
                            }
                            for (int slot = 0; slot < bagItems.length; slot++) {
                                if (bagItems[slot] == 0) {
                                    bagItems[slot] = (byte) armorId;
                                    bagAttributes[slot] = 39;
                                    bagGrades[slot] = 8;
                                    break;
                                }
                            }
                            saveGame();
                            textOffset = 8;
                            dialogLines = wrapText(new StringBuffer()
                                    .append("\u4eb2\u7231\u7684\u7528\u6237\uff0c\u64cd\u4f5c\u5df2\u6210\u529f\u3002\u60a8\u53ef\u4ee5\u80cc\u5305\u67e5\u770b\u7269\u54c1\u3002\u60a8\u5df2\u83b7\u5f97+9\u5168\u5c5e\u6027\u7d2b\u88c5\u6b66\u5668\uff1a")
                                    .append(cardNames[weaponId - 1])
                                    .append("\u3002+9\u5168\u5c5e\u6027\u7d2b\u88c5\u9632\u5177\uff1a")
                                    .append(cardNames[armorId - 1]).toString(), screenWidth - 10, textFont, '\n');
                            currentScreen = 126;
                        }
                        break;
                    }
                    textOffset = 8;
                    dialogLines = wrapText("\u4eb2\u7231\u7684\u7528\u6237\uff0c\u60a8\u7684\u80cc\u5305\u4e0d\u591f\u7a7a\u95f4\uff0c\u8bf7\u60a8\u6e05\u7406\u60a8\u7684\u80cc\u5305\u5e76\u786e\u8ba4\u6709\u4e24\u4e2a\u4ee5\u4e0a\u7a7a\u95f4\u3002\u624d\u80fd\u6210\u529f\u63a5\u53d7\u7269\u54c1\u3002",
                            screenWidth - 10, textFont, '\n');
                    currentScreen = 126;
                    break;
                }
                if (lastKey == -7) {
                    currentScreen = 6;
                    break;
                }
                if (lastKey != -2 && lastKey != 56) {
                    if (lastKey != -1 && lastKey != 50) {
                        break;
                    }
                    upPressed = true;
                    break;
                }
                downPressed = true;
                break;
            case 126:
                // The raw key -7 or fire returns to the field, and the up and down keys scroll.
                if (lastKey != -7 && mapKey(lastKey) != -5) {
                    if (lastKey != -2 && lastKey != 56) {
                        if (lastKey != -1 && lastKey != 50) {
                            break;
                        }
                        upPressed = true;
                        break;
                    }
                    downPressed = true;
                    break;
                }
                currentScreen = 6;
                break;
            default:
                break;
        }
        // Reached after every case, so each handled key is consumed once. Only the early returns
        // at the top leave keyPending set.
        keyPending = false;
    }
}
