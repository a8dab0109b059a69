import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Canvas that is also a Runnable. Every static field below is shared by all instances and set
 * once, when the class loads.
 */
public class GameCanvas extends Canvas implements Runnable {
   public byte gameMode;
   /**
    * Blank final: each constructor must assign it exactly once, or the class will not compile. The
    * same holds for every final instance field here that has no initializer.
    */
   private byte SAVE_VERSION;
   public int getpream;
   public int maxpream;
   public int needjy;
   public int needov;
   public int topjy;
   public String[] bzid;
   public int needitems;
   public byte dtj;
   public static Image logoImage;
   public static Image[] numberImages;
   public Image frameImage;
   public Image[] faceImages;
   public int cameraX;
   public int cameraY;
   public int viewWidth;
   public int viewHeight;
   public int tickCount;
   public byte DIR_UP;
   public byte DIR_DOWN;
   public byte DIR_LEFT;
   public byte DIR_RIGHT;
   public byte DIR_STAND;
   public byte DIR_ATTACK;
   public static Image dialogImage;
   public int[] dialogState;
   private String[] menuLabels;
   public static Image cursorImage;
   private String recordName;
   /**
    * Static, so its value outlives any one GameCanvas and is seen by all instances.
    */
   private static byte loadStep;
   public static int loadProgress;
   private byte MENU_NEW_GAME;
   private byte MENU_CONTINUE;
   private byte MENU_SETTINGS;
   private byte MENU_HELP;
   private byte MENU_ABOUT;
   private byte MENU_EXIT;
   private byte MENU_SOUND;
   private byte MENU_SAVE;
   private byte MENU_LOAD;
   private byte MENU_BACK;
   /**
    * Static like loadStep, so the selected entry carries over to any later instance.
    */
   public static int menuIndex;
   private byte PAGE_STATUS;
   private byte PAGE_ITEMS;
   private byte PAGE_EQUIP;
   private byte PAGE_SKILLS;
   private byte PAGE_TASKS;
   private byte PAGE_MAP;
   private byte PAGE_SYSTEM;
   private byte PAGE_SHOP;
   private byte PAGE_FORGE;
   private byte PAGE_GEMS;
   private byte PAGE_STORAGE;
   private byte PAGE_TRADE;
   private byte PAGE_TEAM;
   private byte PAGE_PET;
   private byte PAGE_HELP;
   private byte PAGE_RANK;
   /**
    * Static, shared with pageScroll. Both keep their values across instances.
    */
   public static byte pageIndex;
   public static int pageScroll;
   private Animation heroSprite;
   public Image mapImage;
   private long frameStart;
   private long lastFrameTime;
   private Image shadowImage;
   private Image arrowImage;
   public static Image titleImage;
   public static Image panelImage;
   public static Image buttonImage;
   public static Image iconSheet;
   public static Image particleImage;
   private Image hpBarImage;
   public byte npcState;
   private byte[][] mapLayers;
   public byte[][] tileFlags;
   private byte[] tileTypes;
   public int questStep;
   private Image mpBarImage;
   public int[] palette = new int[]{16777215, 16711680, 3211008};
   private int[] rgbBuffer;
   private int fadeLevel;
   private Image expBarImage;
   private Image bossImage;
   private Animation[] npcSprites;
   public static Image portraitImage;
   private Image skillImage;
   public static Image effectImage;
   private Image tileImage;
   public static Image treeImage;
   private Image houseImage;
   private Image[] skillIcons;
   private String[] skillNames;
   private int[] skillCosts;
   public boolean[] skillLearned;
   public byte[] skillLevels;
   public byte[] skillCooldowns;
   public static Image shopImage;
   private Image[] digitImages;
   private Image selectImage;
   private Image pointerImage;
   private Image borderImage;
   private Image cornerImage;
   private RecordStore recordStore;
   public static int musicIndex;
   public Image bufferImage;
   public Image backBufferImage;
   public Graphics bufferGraphics;
   public Graphics backBufferGraphics;
   public String messageText;
   public String[] helpText;
   public String titleText;
   public String infoText;
   public String promptText;
   public String tipText;
   public String okLabel;
   public String cancelLabel;
   public String backLabel;
   public String yesLabel;
   public String noLabel;
   public String menuLabel;
   public String exitLabel;
   public String[] attributeNames;
   public static String[] cardNames;
   private static int blinkTimer;
   private static int shakeX;
   private static int shakeY;
   public static final String[] gemSlotLabels;
   public static final String[] itemCategories;
   public static final String[] effectNames;
   public static final String[] itemDescriptions;
   public static String[] fs;
   public static String[] selectFile;
   public static byte[][] itemStats;
   public int selectedRow;
   public int selectedColumn;
   public int scrollOffset;
   public static int gameState;
   public static byte previousState;
   /**
    * These state codes are blank finals assigned at run time. They are not constant expressions,
    * so a switch cannot use them as case labels; comparisons must use if or ==.
    */
   public byte STATE_LOGO;
   public byte STATE_SPLASH;
   public byte STATE_LOADING;
   public byte STATE_MAIN_MENU;
   public byte STATE_NEW_GAME;
   public byte STATE_LOAD_GAME;
   public byte STATE_SAVE_GAME;
   public byte STATE_SETTINGS;
   public byte STATE_HELP;
   public byte STATE_ABOUT;
   public byte STATE_EXIT_CONFIRM;
   public byte STATE_STORY;
   public byte STATE_MAP;
   public byte STATE_WALK;
   public byte STATE_DIALOG;
   public byte STATE_BATTLE;
   public byte STATE_BATTLE_MENU;
   public byte STATE_BATTLE_SKILL;
   public byte STATE_BATTLE_ITEM;
   public byte STATE_BATTLE_WIN;
   public byte STATE_BATTLE_LOSE;
   public byte STATE_GAME_OVER;
   public byte STATE_LEVEL_UP;
   public byte STATE_PAUSE;
   public byte STATE_GAME_MENU;
   public byte STATE_STATUS;
   public byte STATE_BAG;
   public byte STATE_EQUIP;
   public byte STATE_UNEQUIP;
   public byte STATE_SKILL_LIST;
   public byte STATE_SKILL_LEARN;
   public byte STATE_TASK_LIST;
   public byte STATE_TASK_INFO;
   public byte STATE_SYSTEM;
   public byte STATE_SHOP;
   public byte STATE_SHOP_BUY;
   public byte STATE_SHOP_SELL;
   public byte STATE_SHOP_CONFIRM;
   public byte STATE_FORGE;
   public byte STATE_FORGE_SELECT;
   public byte STATE_FORGE_RESULT;
   public byte STATE_GEM_INLAY;
   public byte STATE_GEM_SELECT;
   public byte STATE_GEM_RESULT;
   public byte STATE_STORAGE;
   public byte STATE_STORAGE_PUT;
   public byte STATE_STORAGE_TAKE;
   public byte STATE_TELEPORT;
   public byte STATE_TOWN_RETURN;
   public byte STATE_WORLD_MAP;
   public byte STATE_MINI_MAP;
   public byte STATE_CHEST;
   public byte STATE_PICKUP;
   public byte STATE_DROP;
   public byte STATE_TRADE;
   public byte STATE_NPC_MENU;
   public byte STATE_INN;
   public byte STATE_HEAL;
   public byte STATE_REVIVE;
   public byte STATE_PET;
   public byte STATE_PET_FEED;
   public byte STATE_TEAM;
   public byte STATE_RANK;
   public byte STATE_ACHIEVEMENT;
   public byte STATE_SOUND_ASK;
   public byte STATE_SOUND_SET;
   public byte STATE_KEY_HELP;
   public byte STATE_CREDITS;
   public byte STATE_ENDING;
   public byte STATE_CUTSCENE;
   public byte STATE_FADE_IN;
   public byte STATE_FADE_OUT;
   public byte STATE_SCENE_SWITCH;
   public byte STATE_MAP_LOAD;
   public byte STATE_BOSS_INTRO;
   public byte STATE_BOSS_BATTLE;
   public byte STATE_ESCAPE;
   public byte STATE_REWARD;
   public byte STATE_EXP_GAIN;
   public byte STATE_GOLD_GAIN;
   public byte STATE_ITEM_GAIN;
   public byte STATE_ITEM_USE;
   public byte STATE_ITEM_INFO;
   public byte STATE_ITEM_DISCARD;
   public byte STATE_CONFIRM;
   public byte STATE_MESSAGE;
   public byte STATE_INPUT;
   public byte STATE_WAIT;
   public byte STATE_TUTORIAL;
   public byte STATE_QUEST_ACCEPT;
   public byte STATE_QUEST_DONE;
   public byte STATE_DEAD;
   public byte STATE_RESPAWN;
   public byte STATE_SAVE_CONFIRM;
   public byte STATE_LOAD_CONFIRM;
   public byte STATE_DELETE_CONFIRM;
   public byte STATE_RECORD_LIST;
   public byte STATE_SHORTCUT;
   public byte STATE_SHORTCUT_SET;
   public byte STATE_ATTRIBUTE;
   public byte STATE_ATTRIBUTE_ADD;
   public byte STATE_TITLE_LIST;
   public byte STATE_MOUNT;
   public byte STATE_MAIL;
   public byte STATE_SIGN_IN;
   public byte STATE_LOTTERY;
   public byte STATE_CHALLENGE;
   public byte STATE_TOWER;
   public byte STATE_DUNGEON;
   public byte STATE_DUNGEON_SELECT;
   public byte STATE_ARENA;
   public byte STATE_AUTO_BATTLE;
   public byte STATE_OPTIONS;
   public byte STATE_VIBRATE_SET;
   public byte STATE_LANGUAGE;
   public byte STATE_RESET_CONFIRM;
   public byte STATE_RANK_SUBMIT;
   public byte STATE_QUIT;
   private int[] stateStack;
   /**
    * Blank finals like the state codes, so they are also unusable as case labels.
    */
   public byte KEY_UP;
   public byte KEY_DOWN;
   public byte KEY_LEFT;
   public byte KEY_RIGHT;
   public byte KEY_OK;
   public byte KEY_SOFT_LEFT;
   public byte KEY_SOFT_RIGHT;
   public byte KEY_POUND;
   public boolean upPressed;
   public boolean downPressed;
   public boolean leftPressed;
   public boolean rightPressed;
   public boolean firePressed;
   public boolean leftSoftPressed;
   public boolean rightSoftPressed;
   public boolean starPressed;
   public boolean poundPressed;
   public boolean anyKeyPressed;
   public boolean keyReleased;
   public boolean keyRepeat;
   public static int soundOn;
   public boolean vibrateOn;
   public boolean needRepaint;
   public boolean running;
   public Font largeFont;
   public int smallFontHeight;
   public int largeFontHeight;
   private Thread thread;
   public int frameCount;
   /**
    * Static and not assigned in the static block, so both stay null until some code sets them.
    */
   public static int canvasWidth;
   public static int canvasHeight;
   public Random random;
   public Image backgroundImage;
   public static Image uiImage;
   public Image[] heroImages;
   public Image[] monsterImages;
   public Image weaponImage;
   public static Image hpImage;
   public static Image mpImage;
   public static Image expImage;
   public static Image backgroundImage2;
   public static Image lockImage;
   public static Image keyImage;
   public static Image doorImage;
   public static Image chestImage;
   public static Image npcMarkImage;
   public static Image questMarkImage;
   public static Image portalImage;
   public static Image bubbleImage;
   public static int portalTimer;
   public byte[][] mm;
   public byte[][] nn;
   public static byte itemSlots;
   public static byte[] pageItem;
   public static byte pageSize;
   public static byte pageColumns;
   public static byte maxStack;
   public static byte equipSlots;
   public Image minimapImage;
   public static Actor hero;
   public static int actorLimit;
   public static int targetIndex;
   public static int spawnIndex;
   public static int tileWidth;
   public static int tileHeight;
   public int heroX;
   public int heroY;
   public int mapWidth;
   public int mapHeight;
   public static int offsetX;
   public static int offsetY;
   public int tileCount;
   public static int mapId;
   public int nextMapId;
   private boolean mapLoaded;
   private boolean mapChanged;
   public int doorX;
   public int doorY;
   public String insertWallError;
   public int wallCount;
   public int eventCount;
   public boolean dead;
   public static int deathCount;
   public int d1;
   public int d2;
   public int[] levelExp;
   public String[] dialogLines;
   public String[] dialogNames;
   public int textWidth;
   public int textHeight;
   public int lineSpacing;
   public int textX;
   public int textY;
   private byte textSpeed;
   public int textIndex;
   public boolean exit;
   public boolean confirmed;
   public int timerStart;
   public int timerValue;
   public int timerLimit;
   public boolean timerActive;
   /**
    * Static, so key state is shared by every instance.
    */
   public static int keyState;
   // game actions matched with the raw key codes below, entry by entry
   public static final byte[] keyActions;
   /**
    * Must stay the same length as keyActions (7 entries each). A key is added by appending to both
    * arrays at the same index.
    */
   public static byte[] keyCodes;
   public int barWidth;
   public int barHeight;
   public static byte[] equipped;
   public int slotWidth;
   public int slotHeight;
   public int BK;
   public static byte[] itemTypes;
   public static byte[] cost;
   public static byte[] itemLevels;
   public byte[] storageItems;
   public byte[] storageCounts;
   public static byte[] shopItems;
   public byte[] shopCounts;
   public byte[] gemSlots;
   public byte[] gemLevels;
   public byte[] inventoryFlags;
   public byte[] taskFlags;
   public int gold;
   public int exp;
   public int level;
   public int hp;
   private int regenTimer;
   public int mp;
   public boolean autoSave;
   public int maxMp;
   /**
    * Static, so the chosen slot is kept even if a new canvas is built.
    */
   public static int saveSlot;
   public byte RECORD_SETTINGS;
   public byte RECORD_PLAYER;
   public byte RECORD_MAP;
   private int recordSize;
   private String[] saveNames;
   private int saveCursor;
   private int saveScroll;
   private int objectCount;
   private int objectIndex;
   public String[] taskNames;
   public int[] taskStates;
   public String taskText;
   public byte taskIndex;
   private Image[] animImages;
   private Image[] weatherImages;
   private byte animFrame;
   public int weatherTimer;
   private boolean raining;
   public int weatherType;
   private byte shakeTime;
   private byte shakePower;
   private String toastText;
   private byte toastTime;
   public boolean showToast;
   public byte toastColor;
   public int[] particleX;
   public int[] particleY;
   public int[] particleSpeed;
   public int[] particleLife;
   public boolean particlesOn;
   public boolean flashOn;
   private int flashTime;
   private int flashColor;
   public int dropX;
   public int dropY;
   public int dropItem;
   public int dropTime;
   private int scrollX;
   private int scrollY;
   private static int scrollSpeed;
   public Image rankImage;
   public String[] rankNames;
   public int[] rankLevels;
   public int[] rankScores;
   public int[] rankTimes;
   public int[] rankKills;
   public int[] rankGold;
   public boolean rankLoaded;
   public Image badgeImage;
   public int badgeX;
   public int badgeY;
   public int badgeFrame;
   /**
    * These eight statics are not final, so any code can change them at run time. Their
    * initializers run before the static block below, in source order.
    */
   public static int hashSeed = 32098;
   public static int hashMultiplier = 53452;
   public static int hashOffset = 44031;
   public static int hashMask = 47081;
   public static int checkSeed = 53407;
   public static int checkMultiplier = 38333;
   public static int checkOffset = 25508;
   public static int checkMask = 37446;

   static {
      // Runs once, at class load. Nothing here depends on an instance, so the tables are ready
      // before any constructor runs.
      musicIndex = 0;
      // 34 names. Position in this array is the index of the matching itemStats row, so entries may
      // only be added, removed or reordered together with itemStats.
      cardNames = new String[]{"\u627f\u5f71\uff08\u6b66\u5668\uff09", "\u7eaf\u94a7\uff08\u6b66\u5668\uff09",
            "\u9c7c\u80a0\uff08\u6b66\u5668\uff09", "\u83ab\u90aa\uff08\u6b66\u5668\uff09",
            "\u5e72\u5c06\uff08\u6b66\u5668\uff09", "\u4e03\u661f\u9f99\u6e0a\uff08\u6b66\u5668\uff09",
            "\u6cf0\u963f\uff08\u6b66\u5668\uff09", "\u8d64\u9704\uff08\u6b66\u5668\uff09",
            "\u6e5b\u6cf8\uff08\u6b66\u5668\uff09", "\u8f69\u8f95\u5251\uff08\u6b66\u5668\uff09",
            "\u9752\u767d\u7389\u4f69\uff08\u9879\u94fe\uff09", "\u4e94\u8272\u7f15\uff08\u9879\u94fe\uff09",
            "\u548c\u7530\u7389\u7b26\uff08\u9879\u94fe\uff09", "\u84dd\u7530\u7389\u956f\uff08\u6212\u6307\uff09",
            "\u7eee\u7f57\u9999\u56ca\uff08\u6212\u6307\uff09", "\u65a9\u5996\u6307\u73af\uff08\u6212\u6307\uff09",
            "\u82ad\u8549\u9774\uff08\u817f\u90e8\uff09", "\u76d8\u91d1\u9501\uff08\u817f\u90e8\uff09",
            "\u4e7e\u5764\u5b9a\uff08\u817f\u90e8\uff09", "\u51e4\u7fc5\u7476\uff08\u817f\u90e8\uff09",
            "\u9713\u88f3\uff08\u9632\u5177\uff09", "\u51e4\u821e\uff08\u9632\u5177\uff09",
            "\u96ea\u9b45\uff08\u9632\u5177\uff09", "\u6218\u795e\uff08\u9632\u5177\uff09",
            "\u68b5\u5929\uff08\u9632\u5177\uff09", "\u5229\u77db\u7b26\uff08\u5b9d\u77f3\uff09",
            "\u51dd\u795e\u7b26\uff08\u5b9d\u77f3\uff09", "\u900d\u9065\u7b26\uff08\u5b9d\u77f3\uff09",
            "\u6e05\u5fc3\u7b26\uff08\u5b9d\u77f3\uff09", "\u8865\u5929\u7b26\uff08\u5b9d\u77f3\uff09",
            "\u70bc\u5668\u7b26\uff08\u5b9d\u77f3\uff09", "\u76ca\u8840\u7b26\uff08\u5b9d\u77f3\uff09",
            "\u7f25\u7f08\u7b26\uff08\u5b9d\u77f3\uff09", "\u56de\u57ce\u77f3"};
      // Starts as a non-null String, so it can be measured or appended to before anything assigns
      // it.
      statusText = "";
      gemSlotLabels = new String[]{"", "", "\u901a\u7528"};
      // Three labels. Code that indexes this array must keep the index in 0..2.
      itemCategories = new String[]{"\u6b66\u5668\u4e13\u7528", "\u9632\u5177\u4e13\u7528", "\u901a\u7528"};
      // Eight entries, indexed 0..7.
      effectNames = new String[]{"", "\u5e78\u8fd0\u73875%", "\u6389\u5b9d\u73873%", "\u5438\u8840\u73873%",
            "\u66b4\u51fb\u73874%", "\u751f\u547d+100", "\u7cbe\u6c14+100", "\u56de\u57ce"};
      // Nine entries against eight in effectNames. An index that is valid here can run past the
      // end of effectNames.
      itemDescriptions = new String[]{"\u5347\u7ea7\u7269\u54c1(1-6)", "\u5347\u7ea7\u7269\u54c1(7-9)", "\u5e78\u8fd0\u73875%",
            "\u6389\u5b9d\u73873%", "\u5438\u8840\u73873%", "\u66b4\u51fb\u73874%", "\u751f\u547d+100",
            "\u7cbe\u6c14+100", "\u56de\u57ce"};
      // one row per entry of cardNames
      itemStats = new byte[][]{{0, 0, 1, 8, 0, 1, 4}, {0, 0, 5, 16, 0, 1, 9}, {0, 0, 10, 24, 0, 1, 14},
            {0, 0, 15, 32, 0, 1, 20}, {0, 0, 20, 40, 0, 1, 28}, {0, 0, 25, 48, 0, 1, 35}, {0, 0, 30, 56, 0, 1, 40},
            {0, 0, 35, 64, 0, 1, 45}, {0, 0, 40, 72, 0, 1, 55}, {0, 0, 45, 80, 0, 1, 70}, {2, 1, 1, 4, 0, 1, 4},
            {2, 1, 5, 8, 0, 1, 9}, {2, 1, 10, 15, 0, 1, 14}, {3, 1, 1, 3, 0, 1, 20}, {3, 1, 5, 7, 0, 1, 28},
            {3, 1, 10, 14, 0, 1, 35}, {4, 1, 2, 5, 0, 1, 40}, {4, 1, 7, 7, 0, 1, 45}, {4, 1, 12, 9, 0, 1, 55},
            {4, 1, 20, 15, 0, 1, 70}, {1, 2, 1, 10, 10, 1, 10}, {1, 2, 10, 20, 20, 1, 20},
            {1, 2, 20, 30, 30, 1, 30}, {1, 2, 30, 40, 40, 1, 40}, {1, 2, 40, 50, 50, 1, 50},
            {2, 0, 2, 85, 2, 0, 35}, {2, 1, 2, 50, 2, 0, 35}, {2, 2, 2, 50, 5, 0, 35}, {2, 3, 2, 50, 3, 0, 35},
            {2, 4, 0, 50, 3, 0, 35}, {2, 5, 0, 50, 5, 0, 35}, {2, 6, 1, 50, 100, 0, 35}, {2, 7, 1, 50, 100, 0, 35},
            {2, 7, 2, 50, 100, 0, 35}};
      // Stored in a byte, so this and the counts below cannot exceed 127.
      itemSlots = 30;
      // If pageSize and pageColumns lay out one grid, keep pageSize a multiple of pageColumns: 18
      // / 2 = 9 rows.
      pageSize = 18;
      pageColumns = 2;
      // A stack count held in a byte tops out at 127, so a maxStack above that could not be stored
      // per slot in the byte arrays used for counts.
      maxStack = 10;
      equipSlots = 6;
      actorLimit = 31;
      // Holds 30 null references until filled. Valid indexes are 0..29, and any slot may still be
      // null when read.
      actors = new Actor[30];
      // Ten null slots, indexes 0..9. Each must be filled or null-checked before use.
      effects = new Effect[10];
      // Pairs by position with keyCodes. For example, index 4 maps raw code -5 to action 20, and
      // index 0 maps -1 to action 1.
      keyActions = new byte[]{1, 6, 2, 5, 20, 22, 21};
      // Raw codes are negative and stored as bytes, so each must stay within -128..-1.
      keyCodes = new byte[]{-1, -2, -3, -4, -5, -6, -7};
      // 26 null slots, indexes 0..25. A map with more objects than this needs a larger array.
      stages = new Stage[26];
   }
}
