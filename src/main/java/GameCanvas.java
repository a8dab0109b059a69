import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import java.util.Vector;
import javax.microedition.io.Connector;
import javax.microedition.media.Manager;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import com.nokia.mid.ui.DirectUtils;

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
   private final byte SAVE_VERSION;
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
   private Image frameImage;
   public Image[] faceImages;
   public int cameraX;
   public int cameraY;
   public int viewWidth;
   public int viewHeight;
   public int tickCount;
   public final byte DIR_UP;
   public final byte DIR_DOWN;
   public final byte DIR_LEFT;
   public final byte DIR_RIGHT;
   public final byte DIR_STAND;
   public final byte DIR_ATTACK;
   public static Image dialogImage;
   public int[] dialogState;
   private final String[] menuLabels;
   public static Image cursorImage;
   private final String recordName;
   /**
    * Static, so its value outlives any one GameCanvas and is seen by all instances.
    */
   private static byte loadStep;
   public static int loadProgress;
   private final byte MENU_NEW_GAME;
   private final byte MENU_CONTINUE;
   private final byte MENU_SETTINGS;
   private final byte MENU_HELP;
   private final byte MENU_ABOUT;
   private final byte MENU_EXIT;
   private final byte MENU_SOUND;
   private final byte MENU_SAVE;
   private final byte MENU_LOAD;
   private final byte MENU_BACK;
   /**
    * The focused entry of the menu on screen.
    */
   public int menuIndex;
   private final byte PAGE_STATUS;
   private final byte PAGE_ITEMS;
   private final byte PAGE_EQUIP;
   private final byte PAGE_SKILLS;
   private final byte PAGE_TASKS;
   private final byte PAGE_MAP;
   private final byte PAGE_SYSTEM;
   private final byte PAGE_SHOP;
   private final byte PAGE_FORGE;
   private final byte PAGE_GEMS;
   private final byte PAGE_STORAGE;
   private final byte PAGE_TRADE;
   private final byte PAGE_TEAM;
   private final byte PAGE_PET;
   private final byte PAGE_HELP;
   private final byte PAGE_RANK;
   /**
    * The page of the dialogue on screen (dialogLines, two lines a page).
    */
   public byte pageIndex;
   public static int pageScroll;
   private Animation heroSprite;
   public Image mapImage;
   private long frameStart;
   private long lastFrameTime;
   private Image shadowImage;
   private Image arrowImage;
   public Image titleImage;
   private Image panelImage;
   public static Image buttonImage;
   public static Image iconSheet;
   public static Image particleImage;
   private Image hpBarImage;
   public byte npcState;
   private final byte[][] mapLayers;
   public byte[][] tileFlags;
   private final byte[] tileTypes;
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
   public final String[] helpText;
   public final String titleText;
   public String infoText;
   public String promptText;
   public String tipText;
   public final String okLabel;
   public final String cancelLabel;
   public final String backLabel;
   public final String yesLabel;
   public final String noLabel;
   public final String menuLabel;
   public final String exitLabel;
   public final String[] attributeNames;
   public static final String[] cardNames;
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
   public final byte STATE_LOGO;
   public final byte STATE_SPLASH;
   public final byte STATE_LOADING;
   public final byte STATE_MAIN_MENU;
   public final byte STATE_NEW_GAME;
   public final byte STATE_LOAD_GAME;
   public final byte STATE_SAVE_GAME;
   public final byte STATE_SETTINGS;
   public final byte STATE_HELP;
   public final byte STATE_ABOUT;
   public final byte STATE_EXIT_CONFIRM;
   public final byte STATE_STORY;
   public final byte STATE_MAP;
   public final byte STATE_WALK;
   public final byte STATE_DIALOG;
   public final byte STATE_BATTLE;
   public final byte STATE_BATTLE_MENU;
   public final byte STATE_BATTLE_SKILL;
   public final byte STATE_BATTLE_ITEM;
   public final byte STATE_BATTLE_WIN;
   public final byte STATE_BATTLE_LOSE;
   public final byte STATE_GAME_OVER;
   public final byte STATE_LEVEL_UP;
   public final byte STATE_PAUSE;
   public final byte STATE_GAME_MENU;
   public final byte STATE_STATUS;
   public final byte STATE_BAG;
   public final byte STATE_EQUIP;
   public final byte STATE_UNEQUIP;
   public final byte STATE_SKILL_LIST;
   public final byte STATE_SKILL_LEARN;
   public final byte STATE_TASK_LIST;
   public final byte STATE_TASK_INFO;
   public final byte STATE_SYSTEM;
   public final byte STATE_SHOP;
   public final byte STATE_SHOP_BUY;
   public final byte STATE_SHOP_SELL;
   public final byte STATE_SHOP_CONFIRM;
   public final byte STATE_FORGE;
   public final byte STATE_FORGE_SELECT;
   public final byte STATE_FORGE_RESULT;
   public final byte STATE_GEM_INLAY;
   public final byte STATE_GEM_SELECT;
   public final byte STATE_GEM_RESULT;
   public final byte STATE_STORAGE;
   public final byte STATE_STORAGE_PUT;
   public final byte STATE_STORAGE_TAKE;
   public final byte STATE_TELEPORT;
   public final byte STATE_TOWN_RETURN;
   public final byte STATE_WORLD_MAP;
   public final byte STATE_MINI_MAP;
   public final byte STATE_CHEST;
   public final byte STATE_PICKUP;
   public final byte STATE_DROP;
   public final byte STATE_TRADE;
   public final byte STATE_NPC_MENU;
   public final byte STATE_INN;
   public final byte STATE_HEAL;
   public final byte STATE_REVIVE;
   public final byte STATE_PET;
   public final byte STATE_PET_FEED;
   public final byte STATE_TEAM;
   public final byte STATE_RANK;
   public final byte STATE_ACHIEVEMENT;
   public final byte STATE_SOUND_ASK;
   public final byte STATE_SOUND_SET;
   public final byte STATE_KEY_HELP;
   public final byte STATE_CREDITS;
   public final byte STATE_ENDING;
   public final byte STATE_CUTSCENE;
   public final byte STATE_FADE_IN;
   public final byte STATE_FADE_OUT;
   public final byte STATE_SCENE_SWITCH;
   public final byte STATE_MAP_LOAD;
   public final byte STATE_BOSS_INTRO;
   public final byte STATE_BOSS_BATTLE;
   public final byte STATE_ESCAPE;
   public final byte STATE_REWARD;
   public final byte STATE_EXP_GAIN;
   public final byte STATE_GOLD_GAIN;
   public final byte STATE_ITEM_GAIN;
   public final byte STATE_ITEM_USE;
   public final byte STATE_ITEM_INFO;
   public final byte STATE_ITEM_DISCARD;
   public final byte STATE_CONFIRM;
   public final byte STATE_MESSAGE;
   public final byte STATE_INPUT;
   public final byte STATE_WAIT;
   public final byte STATE_TUTORIAL;
   public final byte STATE_QUEST_ACCEPT;
   public final byte STATE_QUEST_DONE;
   public final byte STATE_DEAD;
   public final byte STATE_RESPAWN;
   public final byte STATE_SAVE_CONFIRM;
   public final byte STATE_LOAD_CONFIRM;
   public final byte STATE_DELETE_CONFIRM;
   public final byte STATE_RECORD_LIST;
   public final byte STATE_SHORTCUT;
   public final byte STATE_SHORTCUT_SET;
   public final byte STATE_ATTRIBUTE;
   public final byte STATE_ATTRIBUTE_ADD;
   public final byte STATE_TITLE_LIST;
   public final byte STATE_MOUNT;
   public final byte STATE_MAIL;
   public final byte STATE_SIGN_IN;
   public final byte STATE_LOTTERY;
   public final byte STATE_CHALLENGE;
   public final byte STATE_TOWER;
   public final byte STATE_DUNGEON;
   public final byte STATE_DUNGEON_SELECT;
   public final byte STATE_ARENA;
   public final byte STATE_AUTO_BATTLE;
   public final byte STATE_OPTIONS;
   public final byte STATE_VIBRATE_SET;
   public final byte STATE_LANGUAGE;
   public final byte STATE_RESET_CONFIRM;
   public final byte STATE_RANK_SUBMIT;
   public final byte STATE_QUIT;
   private int[] stateStack;
   /**
    * Blank finals like the state codes, so they are also unusable as case labels.
    */
   public final byte KEY_UP;
   public final byte KEY_DOWN;
   public final byte KEY_LEFT;
   public final byte KEY_RIGHT;
   public final byte KEY_OK;
   public final byte KEY_SOFT_LEFT;
   public final byte KEY_SOFT_RIGHT;
   public final byte KEY_POUND;
   public boolean upPressed;
   public boolean downPressed;
   public boolean blockedLeft;
   public boolean blockedRight;
   public boolean firePressed;
   public boolean leftSoftPressed;
   public boolean rightSoftPressed;
   public boolean potionPressed;
   public boolean menuRequested;
   public boolean anyKeyPressed;
   public boolean keyReleased;
   public boolean keyRepeat;
   public static int soundOn;
   public boolean vibrateOn;
   public boolean needRepaint;
   public boolean running;
   public final Font largeFont;
   public final int smallFontHeight;
   public final int largeFontHeight;
   private Thread thread;
   public int frameCount;
   /**
    * Static and not assigned in the static block, so both stay null until some code sets them.
    */
   public static int canvasWidth;
   public static int canvasHeight;
   public Random random;
   private Image backgroundImage;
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
   public int tileWidth;
   public int tileHeight;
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
   public final int[] levelExp;
   public String[] dialogLines;
   public String[] dialogNames;
   public final int textWidth;
   public final int textHeight;
   public final int lineSpacing;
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
   public static final byte[] keyCodes;
   public int barWidth;
   public final int barHeight;
   public static byte[] equipped;
   public final int slotWidth;
   public final int slotHeight;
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
   public final byte RECORD_SETTINGS;
   public final byte RECORD_PLAYER;
   public final byte RECORD_MAP;
   private final int recordSize;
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
      itemsFullText = "";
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
      // one row per entry of itemNames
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
      GO_CHAT_NAME = textTable = accessoryTypes = null;
   }

   // Names the code declares without a value; they keep their default values.
   {
      stepSize = 0;
      textWidth = 0;
      SAVE_VERSION = DIR_UP = DIR_DOWN = DIR_LEFT = DIR_RIGHT = DIR_STAND = DIR_ATTACK = MENU_NEW_GAME = 0;
      MENU_CONTINUE = MENU_SETTINGS = MENU_HELP = MENU_ABOUT = MENU_EXIT = MENU_SOUND = MENU_SAVE = MENU_LOAD = 0;
      MENU_BACK = PAGE_STATUS = PAGE_ITEMS = PAGE_EQUIP = PAGE_SKILLS = PAGE_TASKS = PAGE_MAP = PAGE_SYSTEM = 0;
      PAGE_SHOP = PAGE_FORGE = PAGE_GEMS = PAGE_STORAGE = PAGE_TRADE = PAGE_TEAM = PAGE_PET = PAGE_HELP = 0;
      PAGE_RANK = STATE_LOGO = STATE_SPLASH = STATE_LOADING = STATE_MAIN_MENU = STATE_NEW_GAME = STATE_LOAD_GAME = STATE_SAVE_GAME = 0;
      STATE_SETTINGS = STATE_HELP = STATE_ABOUT = STATE_EXIT_CONFIRM = STATE_STORY = STATE_MAP = STATE_WALK = STATE_DIALOG = 0;
      STATE_BATTLE = STATE_BATTLE_MENU = STATE_BATTLE_SKILL = STATE_BATTLE_ITEM = STATE_BATTLE_WIN = STATE_BATTLE_LOSE = STATE_GAME_OVER = STATE_LEVEL_UP = 0;
      STATE_PAUSE = STATE_GAME_MENU = STATE_STATUS = STATE_BAG = STATE_EQUIP = STATE_UNEQUIP = STATE_SKILL_LIST = STATE_SKILL_LEARN = 0;
      STATE_TASK_LIST = STATE_TASK_INFO = STATE_SYSTEM = STATE_SHOP = STATE_SHOP_BUY = STATE_SHOP_SELL = STATE_SHOP_CONFIRM = STATE_FORGE = 0;
      STATE_FORGE_SELECT = STATE_FORGE_RESULT = STATE_GEM_INLAY = STATE_GEM_SELECT = STATE_GEM_RESULT = STATE_STORAGE = STATE_STORAGE_PUT = STATE_STORAGE_TAKE = 0;
      STATE_TELEPORT = STATE_TOWN_RETURN = STATE_WORLD_MAP = STATE_MINI_MAP = STATE_CHEST = STATE_PICKUP = STATE_DROP = STATE_TRADE = 0;
      STATE_NPC_MENU = STATE_INN = STATE_HEAL = STATE_REVIVE = STATE_PET = STATE_PET_FEED = STATE_TEAM = STATE_RANK = 0;
      STATE_ACHIEVEMENT = STATE_SOUND_ASK = STATE_SOUND_SET = STATE_KEY_HELP = STATE_CREDITS = STATE_ENDING = STATE_CUTSCENE = STATE_FADE_IN = 0;
      STATE_FADE_OUT = STATE_SCENE_SWITCH = STATE_MAP_LOAD = STATE_BOSS_INTRO = STATE_BOSS_BATTLE = STATE_ESCAPE = STATE_REWARD = STATE_EXP_GAIN = 0;
      STATE_GOLD_GAIN = STATE_ITEM_GAIN = STATE_ITEM_USE = STATE_ITEM_INFO = STATE_ITEM_DISCARD = STATE_CONFIRM = STATE_MESSAGE = STATE_INPUT = 0;
      STATE_WAIT = STATE_TUTORIAL = STATE_QUEST_ACCEPT = STATE_QUEST_DONE = STATE_DEAD = STATE_RESPAWN = STATE_SAVE_CONFIRM = STATE_LOAD_CONFIRM = 0;
      STATE_DELETE_CONFIRM = STATE_RECORD_LIST = STATE_SHORTCUT = STATE_SHORTCUT_SET = STATE_ATTRIBUTE = STATE_ATTRIBUTE_ADD = STATE_TITLE_LIST = STATE_MOUNT = 0;
      STATE_MAIL = STATE_SIGN_IN = STATE_LOTTERY = STATE_CHALLENGE = STATE_TOWER = STATE_DUNGEON = STATE_DUNGEON_SELECT = STATE_ARENA = 0;
      STATE_AUTO_BATTLE = STATE_OPTIONS = STATE_VIBRATE_SET = STATE_LANGUAGE = STATE_RESET_CONFIRM = STATE_RANK_SUBMIT = STATE_QUIT = KEY_UP = 0;
      KEY_DOWN = KEY_LEFT = KEY_RIGHT = KEY_OK = KEY_SOFT_LEFT = KEY_SOFT_RIGHT = KEY_POUND = RECORD_SETTINGS = 0;
      RECORD_PLAYER = RECORD_MAP = cmdUp = borderWidth = left_fire = left_soft = mask_LU = mask_LM = 0;
      mask_LD = mask_MU = mask_MD = cmdDown = gridSize = screenMode = pauseMode = boxStyle = 0;
      zoneType = levelCap = columnCount = tileSizeBase = barThickness = gapSize = aiMode = alertFlag = 0;
      attackRange = rowCount = modeD = modeFlag = stepCount = spacing = padding = actionUp = 0;
      actionDown = actionLeft = actionRight = actionFire = actionMenu = fireKey = rightKey = gridX = 0;
      settingByte = optionByte = screenCode = gridColumns = 0;
      menuLabels = helpText = attributeNames = visitHeade = null;
      recordName = titleText = okLabel = cancelLabel = backLabel = yesLabel = noLabel = menuLabel = null;
      exitLabel = fixedText = VERSION_NAME = appName = nameText = null;
      mapLayers = MASK = null;
      tileTypes = MASK_TABLE = stateFlags = null;
      largeFont = null;
      smallFontHeight = largeFontHeight = textHeight = lineSpacing = barHeight = slotWidth = slotHeight = recordSize = 0;
      levelExp = null;
   }

/*
 * 游戏画布类
 * 继承 Canvas 并实现 Runnable 接口，在独立线程中运行
 */

    private final byte code0 = (byte) 0;
    public int scale;
    public int speed;
    private Screen screen;
    public final byte codeNeg33 = (byte) -33;
    public final byte codeNeg30 = (byte) -30;
    public final byte codeNeg29 = (byte) -29;
    public final byte codeNeg26 = (byte) -26;
    public final byte codeNeg27 = (byte) -27;
    public final byte codeNeg28 = (byte) -28;
    private final String[] loadingTips = new String[]{"游戏中，2,8,4,6分别控制主角向上，下，左，右行走。", "游戏中，按左软键可以调出游戏菜单，菜单中左右选择并确认后，分别可以进入“属性”、“装备”、“道具”、“任务”、“系统”等子菜单。", "在装备界面，当光标指向物品栏的时候按下确定键可以进行装备或者卸下操作。", "左软键:游戏中调用系统菜单", "* 键:游戏中主角使用生命药水", "在“任务”界面，可查询当前任务进度和任务提示。", "技能攻击键可以自由设置，对应快捷键释放对应魔法。", "完成任务会得到魔法技能奖励。", "每升一级，人物所有属性都会有提高。", "在“任务”界面，可查询当前任务进度和任务提示。", "物品等级最高为9级，附加属性最高为4。（其中1为绿色，2为黄色，3为蓝色，4为紫色）", "武器一共10阶，其中前6阶可以在商店里购买。防具一共5阶，其中前3阶可以在商店购买", "“道具”界面显示当前你所有拥有的物品。", "可以开启银行功能。", "尽可能使用魔法技能。", "在装备界面，当光标指向物品栏的时候按下确定键可以进行装备或者卸下操作。", "在装备界面，当光标指向物品栏的时候按下确定键可以进行装备或者卸下操作。"};
    private final String title = "";
    /**
     * Filled from the first byte of record 1 of the "cy3" store in the constructor; 0 when that
     * store is missing.
     */
    private static byte saveCounter;
    private final byte code112 = (byte) 112;
    private final byte code114 = (byte) 114;
    private final byte code116 = (byte) 116;
    private final byte code117 = (byte) 117;
    private final byte code118 = (byte) 118;
    public final byte cmdUp;
    private final byte code120 = (byte) 120;
    private final byte code121 = (byte) 121;
    private final byte code125 = (byte) 125;
    private final byte code126 = (byte) 126;
    /**
     * Filled from the first byte of record 1 of the "cy3exp" store in the constructor; 0 when that
     * store is missing.
     */
    private static byte expMultiplier;
    private final byte codeNeg10 = (byte) -10;
    private final byte codeNeg11a = (byte) -11;
    private final byte codeNeg12 = (byte) -12;
    private final byte codeNeg13 = (byte) -13;
    private final byte codeNeg14 = (byte) -14;
    private final byte codeNeg15 = (byte) -15;
    private final byte codeNeg16 = (byte) -16;
    private final byte codeNeg17 = (byte) -17;
    private final byte codeNeg18 = (byte) -18;
    private final byte codeNeg19 = (byte) -19;
    private final byte codeNeg20 = (byte) -20;
    private final byte codeNeg21 = (byte) -21;
    private final byte codeNeg22 = (byte) -22;
    public final byte cmdFire = (byte) -23;
    private final byte codeNeg24 = (byte) -24;
    private final byte codeNeg25 = (byte) -25;
    public int maxHp = 100;
    private Image listImage;
    /**
     * The first five names are the skills that the help text in helpTexts[0] binds by default to
     * keys 1, 3, 7, 9 and 0, in that order. The remaining entries are empty.
     */
    private String[] heroSkillNames = new String[]{"灵蛇破云剑", "三昧真火", "天灵千破", "神妖状态", "蛇神诀", "", "", "", "", "", ""};
    public final String[] helpTexts = new String[]{"【故事背景】\n 小青跟随白娘子下山寻找千年前的恩公，故事由此展开，在小青在人间的历练中，经历了人世间的险恶，纠缠悱恻的爱情，一幕幕感天动地的情感纠葛。行侠仗义，与法海的红尘姻缘，与道士张瑛的道妖缠斗，端午现形许仙命丧黄泉，姐妹二人逆天而行，大闹昆仑山，为让白素贞与许仙能够在一起，小青与白素贞水漫金山……\n【按键帮助】\n左软键:游戏中调用系统菜单\n* 键:游戏中主角使用生命药水\n# 键:使用三昧真火技能时锁定目标\n2键和上:上边移动\n8键和下:下边移动\n4键和左:左边移动\n6键和右:右边移动\n5键和确认:物理攻击\n技能默认键：\n1键:灵蛇破云剑；\n3键:三昧真火；\n7键:天灵千破；\n9键:神妖状态；\n0键:蛇神诀；\n技能攻击键可在热键设置自由设置，对应快捷键释放对应魔法。\n", "示例游戏中国地区独家发行\n服务提供：示例游戏科技有限公司\nwww.game.example\n客服电话：00000000\n邮箱：service@game.example\n", "通关\n感谢您参与游戏。", "", ""};
    public String noChangeText = "物品无变化";
    public String attrRaisedText = "物品属性增加";
    public static String itemsFullText = "物品已满";
    public String maxLevelText = "已到最大等级";
    public final String taskFailedText = "任务失败";
    public final String taskDoneText = "任务完成";
    public final String bagFullText = "背包已满";
    public final String goldShortText = "金钱不足";
    public final String levelShortText = "等级不够";
    public final String spacer = "   ";
    public final String priceLabel = "价格";
    public final String[] itemLabels = new String[]{"攻击", "防御", "物品等级", "需求等级", "价格"};
    public final byte codeNeg1a = (byte) -1;
    public final byte codeNeg4a = (byte) -4;
    public final byte code1 = (byte) 1;
    public final byte code101 = (byte) 101;
    public final byte code102 = (byte) 102;
    public final byte code103 = (byte) 103;
    public final byte code104 = (byte) 104;
    public final byte code105 = (byte) 105;
    public final byte code106 = (byte) 106;
    public final byte code2 = (byte) 2;
    public final byte code124 = (byte) 124;
    public final byte code3a = (byte) 3;
    public final byte code6 = (byte) 6;
    public final byte code8 = (byte) 8;
    public final byte code9 = (byte) 9;
    public final byte code11 = (byte) 11;
    public final byte code13 = (byte) 13;
    public final byte code15 = (byte) 15;
    public final byte code16 = (byte) 16;
    public final byte code17 = (byte) 17;
    public final byte code19 = (byte) 19;
    public final byte code10 = (byte) 10;
    public final byte code21 = (byte) 21;
    public final byte code68 = (byte) 68;
    public final byte code18 = (byte) 18;
    public final byte code53a = (byte) 53;
    public final byte code22 = (byte) 22;
    public final byte code67 = (byte) 67;
    public final byte upKey = (byte) 23;
    public final byte code24 = (byte) 24;
    public final byte code25 = (byte) 25;
    public final byte code26 = (byte) 26;
    public final byte code27 = (byte) 27;
    public final byte code28 = (byte) 28;
    public final byte code29 = (byte) 29;
    public final byte code30 = (byte) 30;
    public final byte code31 = (byte) 31;
    public final byte leftKey = (byte) 32;
    public final byte code33 = (byte) 33;
    public final byte code34 = (byte) 34;
    public final byte code35a = (byte) 35;
    public final byte code36 = (byte) 36;
    public final byte code37 = (byte) 37;
    public final byte code39 = (byte) 39;
    public final byte code5a = (byte) 5;
    public final byte code7 = (byte) 7;
    public final byte code12 = (byte) 12;
    public final byte code14 = (byte) 14;
    public final byte code41 = (byte) 41;
    public final byte code99 = (byte) 99;
    public final byte code42a = (byte) 42;
    public final byte code43 = (byte) 43;
    public final byte code44 = (byte) 44;
    public final byte code45 = (byte) 45;
    public final byte code46 = (byte) 46;
    public final byte code40 = (byte) 40;
    public final byte code4a = (byte) 4;
    public final byte code47 = (byte) 47;
    public final byte code48a = (byte) 48;
    public final byte code49a = (byte) 49;
    public final byte code63 = (byte) 63;
    public final byte code64 = (byte) 64;
    public final byte code62 = (byte) 62;
    public final byte code50a = (byte) 50;
    public final byte code51a = (byte) 51;
    public final byte code52a = (byte) 52;
    public final byte code54a = (byte) 54;
    public final byte highFrame = (byte) 65;
    public final byte code66 = (byte) 66;
    public final byte code55a = (byte) 55;
    public final byte code92 = (byte) 92;
    public final byte code93 = (byte) 93;
    public final byte code94 = (byte) 94;
    public final byte code95 = (byte) 95;
    public final byte code56a = (byte) 56;
    public final byte code57a = (byte) 57;
    public final byte code69 = (byte) 69;
    public final byte code72 = (byte) 72;
    public final byte code73 = (byte) 73;
    public final byte code70 = (byte) 70;
    public final byte code71 = (byte) 71;
    public final byte code58 = (byte) 58;
    public final byte code59 = (byte) 59;
    public final byte code60 = (byte) 60;
    public final byte code61 = (byte) 61;
    public final byte code74 = (byte) 74;
    public final byte code75 = (byte) 75;
    public final byte code76 = (byte) 76;
    public final byte code77 = (byte) 77;
    public final byte code78 = (byte) 78;
    public final byte colorScheme = (byte) 79;
    public final byte code80 = (byte) 80;
    public final byte code81 = (byte) 81;
    public final byte code82 = (byte) 82;
    public final byte code83 = (byte) 83;
    public final byte code84 = (byte) 84;
    public final byte code85 = (byte) 85;
    public final byte code86 = (byte) 86;
    public final byte code87 = (byte) 87;
    public final byte code88 = (byte) 88;
    public final byte code89 = (byte) 89;
    public final byte code90 = (byte) 90;
    public final byte code91 = (byte) 91;
    public final byte code96 = (byte) 96;
    public final byte code97 = (byte) 97;
    public final byte code98 = (byte) 98;
    public final byte code48b = (byte) 48;
    public final byte code49b = (byte) 49;
    public final byte code50b = (byte) 50;
    public final byte code51b = (byte) 51;
    public final byte code52b = (byte) 52;
    public final byte code53b = (byte) 53;
    public final byte code54b = (byte) 54;
    public final byte code55b = (byte) 55;
    public final byte code56b = (byte) 56;
    public final byte code57b = (byte) 57;
    public final byte code42b = (byte) 42;
    public final byte code35b = (byte) 35;
    private int[] rowOffsets = new int[]{0, 1, 3, 7, 9};
    public final byte codeNeg1b = (byte) -1;
    public final byte codeNeg2 = (byte) -2;
    public final byte codeNeg3 = (byte) -3;
    public final byte codeNeg4b = (byte) -4;
    public final byte codeNeg5 = (byte) -5;
    public final byte codeNeg6 = (byte) -6;
    public final byte codeNeg7 = (byte) -7;
    public final byte codeNeg11b = (byte) -11;
    /**
     * Font.getFont(64, 0, 8) requests a proportional, plain, small font. Both fonts are built from
     * the same request.
     */
    public final Font smallFont = Font.getFont(64, 0, 8);
    public final Font textFont = Font.getFont(64, 0, 8);
    /**
     * Computed from textFont during field initialization, which finishes before the constructor
     * body runs. charWidth measures one full-width CJK glyph.
     */
    public final int lineHeight = this.textFont.getHeight();
    public final int charWidth = this.textFont.charWidth('中');
    private Thread gameThread;
    public int frameDelay;
    public static int screenWidth;
    public static int screenHeight;
    public Random rng = new Random();
    public Image loadingImage;
    public static Actor[] actors;
    public static Effect[] effects;
    public int playerCount = 6;
    public boolean loading = true;
    public final int boardSize = 26;
    public final int maxItems = 150;
    public final int maxMoney = 120;
    public final int tileSizePx = 16;
    public final int gridWidth = 32;
    public final int gridDepth = 5;
    public final int gridLayers = 4;
    public int inventorySize = 36;
    public static int charMapEnabled;
    public byte[] deckSlots;
    public byte[] bagItems;
    public static byte[] bagIds;
    public static byte[] bagCounts;
    public final byte code3b;
    public final byte code4b;
    public final byte code5b;
    public int maxTextLines;
    public int[] statsBase;
    public int[] statsBonus;
    public int[] statsTotal;
    public int[] statsLimit;
    public int stepX;
    public int stepY;
    public byte[] keyBuffer;
    public byte[] sidebarCards;
    public byte[] shopLevels;

    public GameCanvas() {
        this.running = true;
        this.code3b = (byte) 3;
        this.code4b = (byte) 4;
        this.code5b = (byte) 5;
        this.maxTextLines = 150;
        // The array length matches maxTextLines; change both together.
        this.commandLines = new String[150];
        this.cursor = 0;
        // All four stat arrays hold 7 entries; keep their lengths equal.
        this.statsBase = new int[7];
        this.statsBonus = new int[7];
        this.statsTotal = new int[7];
        this.statsLimit = new int[7];
        this.needRepaint = true;
        this.stepX = 8;
        this.stepY = 8;
        this.offsetX = 0;
        this.offsetY = 0;
        this.canInteract = true;
        // the group-move queue of script command J: one slot per actor a stage holds
        this.actorIndex = new int[actors.length];
        this.recordXs = new int[actors.length];
        this.recordYs = new int[actors.length];
        this.moveStep = new int[actors.length];
        // the counter script command N5 raises (applyQuestReward), kept in the saved game
        this.rewardCounter = new int[1];
        this.tick = 0;
        // Full-screen mode is switched on before getWidth and getHeight are read, so the sizes
        // taken below cover the whole display rather than the smaller normal-mode area.
        setFullScreenMode(true);
        playMusic(0);
        this.scale = 1;
        // scale is the constructor's name for the chapter number the task screen shows (bonusB).
        bonusB = scale;
        screenWidth = getWidth();
        // screenWidth and screenHeight are static, so every new canvas overwrites them. Only
        // heights 182, 144 and 220 are remapped below; any other height keeps the value from
        // getHeight and leaves charMapEnabled unchanged.
        screenHeight = getHeight();
        // 按实际屏幕高度选择布局，并换算成逻辑高度
        if (screenHeight == 182) {
            charMapEnabled = 1;
            screenHeight = 204;
        } else if (screenHeight == 144) {
            charMapEnabled = 0;
            // A 144-pixel display gets a logical height of 208, and a 182-pixel one gets 204, so
            // on these devices screenHeight is larger than the real screen.
            screenHeight = 208;
        } else if (screenHeight == 220) {
            charMapEnabled = 2;
            screenHeight = 220;
        }

        // Number of full-width characters that fit on one line after a 10-pixel margin. Integer
        // division drops the remainder: a 176-pixel width with 12-pixel glyphs gives 166 / 12 =
        // 13.
        this.cellSize = (byte) ((screenWidth - 10)
                / this.textFont.charWidth('中'));

        // 读取存档中的标志，记录不存在时取 0
        try {
            RecordStore store;
            // Opened with createIfNecessary false, so a missing store throws instead of creating
            // an empty one. Only the first byte of record 1 is kept.
            store = RecordStore.openRecordStore("cy3", false);
            saveCounter = store.getRecord(1)[0];
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            // Reached when the store or record 1 does not exist, so a first run starts with 0.
            saveCounter = 0;
        }
        try {
            RecordStore store;
            store = RecordStore.openRecordStore("cy3exp", false);
            // Same layout as "cy3": the first byte of record 1, falling back to 0 when the store
            // or record is missing.
            expMultiplier = store.getRecord(1)[0];
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            expMultiplier = 0;
        }
        // The paid offers count on from the stored values: 114 rewrites "cy3" from
        // revivePurchases and 116 rewrites "cy3exp" from expMultiplierLevel.
        revivePurchases = saveCounter;
        expMultiplierLevel = expMultiplier;
        this.keyBuffer = new byte[4];
        this.frameImage3 = loadImage("/mouse.png");
        this.listImage = loadImage("/lst.png");
        this.deckSlots = new byte[5];
        this.slotFlags = new byte[5];
        this.slotCounts = new byte[5];
        this.forgeItems = new byte[2];
        this.forgeAttributes = new byte[2];
        this.forgeGrades = new byte[2];
        // Bag arrays are sized from inventorySize (36) at construction, so changing inventorySize
        // later does not resize them. bagIds and bagCounts are static, so a new canvas replaces
        // the shared arrays.
        bagIds = new byte[this.inventorySize];
        bagCounts = new byte[this.inventorySize];
        bagDurability = new byte[this.inventorySize];
        this.bagItems = new byte[4];
        this.backupBlocks = new byte[this.inventorySize];
        this.sidebarCards = new byte[this.inventorySize];
        this.shopLevels = new byte[this.inventorySize];
        this.loadingImage = loadImage("/net.png");
        // currentScreen is static and is reset to 1 by every new canvas.
        currentScreen = (byte) 1;

        // actors and effects are static and must already be allocated before any canvas is built.
        // These loops only clear the slots and keep the existing lengths.
        for (int i = 0; i < actors.length; i++) {
            actors[i] = null;
        }

        for (int i = 0; i < effects.length; i++) {
            effects[i] = null;
        }

        this.frameDelay = 20;

        // The thread is started last so that run sees every field above already set. Starting it
        // earlier would let the loop run against unset state.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }


	public int bonusD;
	public int bonusE;

	private Image bgImage;
	public Image[] tileImages;

	private final String 					fixedText;
	private final byte borderWidth;
	public static int focusIndex;
	private Animation 						animation;
	private long lastTime;
	private long 							startTime;

	private Image cursorImage4;
	private Image cursorImage3;
	public static Image cursorImage2;
	private RecordStore  saveStore;
	public Player 							musicPlayer;
	public Graphics frontGraphics;
	public Graphics backGraphics;
	public static String 					bannerText;
	private static int 							scrollLimit;
	public static String[] 					spriteNames;
	public static String[] 					spriteDescs;
	public byte returnState;
	public static ResourcePack currentPack;
	public static ResourcePack commonPack;
	public Image[] 								modeImages;

	public static byte[] 					spriteBytes;
	// Each sprite record is 15 big-endian shorts (see Actor's reader), so 30 bytes apart.
	public static final int 				spriteStride = 30;
	public static Actor player;
	public static int actorCount;
	public static int frameCounter;
	// With charMapEnabled == 1 mapKeyCode looks up the key code made positive and returns the
	// game code: directions and fire stay, and the two soft keys swap, as the soft-key icons do.
	public static final byte[]     keyCodesIn = {1, 2, 3, 4, 5, 6, 7};
	public static final byte[]     keyCodesOut = {-1, -2, -3, -4, -5, -7, -6};
	public int 							frameReady;
	private String[]        	commandLines;
	private  int       commandCount;
	private int      		commandIndex;
	public static Stage[] stages;
	private int       	cursorX;

	private int             	cursorY;
	public static Image[] frameImages;
	private Image[]         		cachedImages;

	public  int             	lastState;

	// Each method returns early unless its guard value matches GuardTable.entries.
	public static int guard0 = 32098;
	public static int guard1 = 53452;
	public static int guard2 = 44031;
	public static int guard3 = 47081;
	public static int guard4 = 53407;
	public static int guard5 = 38333;
	public static int guard6 = 25508;
	public static int guard7 = 37446;

	private boolean requestPayment(String phoneNumber, String text) {
		if ( guard5 != GuardTable.entries[5] ) return false;
		MessageConnection mc = null;
		boolean success = true;

		try {
			String recipient = "sms://"+phoneNumber;
			mc = (MessageConnection)Connector.open(recipient);
			TextMessage tm   = (TextMessage)mc.newMessage(MessageConnection.TEXT_MESSAGE);
			tm.setAddress(recipient);
			tm.setPayloadText(text);
			mc.send(tm);
		} catch(Throwable e) {
			success = false;
		}
		// Returns true only when both the send and the close succeed. If the open itself failed,
		// mc is null and the result is false.
		if ( mc != null ) {
			try {
				mc.close();
				return success;
			}catch(java.lang.Exception e){
				return false;
			}
		}
		return false;
	}

	private void playMusic(int channel)
	{
		if ( guard2 != GuardTable.entries[2] ) return ;
		try
		{
			// The resource name is the channel number plus ".mid", e.g. 2 loads "2.mid". Failures
			// are swallowed and leave musicPlayer as it was.
			this.musicPlayer =  Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer().append(channel).append(".mid").toString()), "audio/midi");
			this.musicPlayer.realize();
		}
		catch (Exception localException)
		{
		}
		try
		{
			// A loop count of -1 repeats the track without end.
			this.musicPlayer.setLoopCount(-1);
		}
		catch (Exception localException1)
		{
		}
	}

	private void setMusicTrack(int track) {
		if ( guard6 != GuardTable.entries[6] ) return ;
		// The track is stored even when music is off. It only plays when soundOn is 1, and the
		// old player is closed first.
		this.lastState = track;
		if (soundOn == 1) {
			stopMusic();
			playMusic(track);
			try {
				musicPlayer.start();
			}
			catch (Exception exception) {
			}
		}
	}

	private void stopMusic() {
		if ( guard6 != GuardTable.entries[6] ) return ;
		try {
			musicPlayer.close();
		}
		catch (Exception exception) {
		}
	}

	private static void showBanner(String script) {
		if ( guard6 != GuardTable.entries[6] ) return ;
		bannerText = script;
		menuTimer = 0;
		GameCanvas.scrollLimit = GameCanvas.screenHeight;
		scrollSpeed = 0;
	}

	protected void showNotify() {
		if ( guard7 != GuardTable.entries[7] ) return ;
		// Screens below 2 and screen 102 start no music. Screens 2 and 44, and screen 3 when
		// returnState is 2, use track 0.
		if ((currentScreen >= 2) && (currentScreen != 102))
			if ((currentScreen == 2) || (currentScreen == 44) || ((currentScreen == 3) && (returnState == 2)))
				setMusicTrack(0);
			else
				setMusicTrack(mapMusicTrack());
		frameReady = 1;
	}

	protected void hideNotify() {
		if ( guard1 != GuardTable.entries[1] ) return ;
		if (currentScreen >= 2)
			stopMusic();
		frameReady = 1;
		// Releases the stored keyCode so it is not left held while the canvas is hidden.
		keyReleased(lastKey);
	}

	public int mapKeyCode(int paramInt)
	{
		if ( guard6 != GuardTable.entries[6] ) return 0;
		if (charMapEnabled == 1) 
		{
			// With the map on, the code is made positive before lookup. An unmatched key is then
			// returned positive, and the -11 case below only applies with the map off.
			paramInt = Math.abs(paramInt);
			for (int i = 0; i < GameCanvas.keyCodesIn.length; i++)
			{
				if (paramInt == GameCanvas.keyCodesIn[i])
					return GameCanvas.keyCodesOut[i];
			}
		}
		if (paramInt == -11)
			return -7;
		return paramInt;
	}

	public void loadSpriteData()
	{
		if ( guard5 != GuardTable.entries[5] ) return ;
		GameCanvas.spriteBytes = currentPack.getData("/spr.spr");
		// The count is a big-endian 16-bit value from the first two bytes: 0x01, 0x2C gives 300.
		// The high byte is not masked, so counts of 32768 or more come out negative.
		int count = GameCanvas.spriteBytes[0] << 8 | GameCanvas.spriteBytes[1] & 0xFF;
		spriteNames = new String[count];
		spriteDescs = new String[count];
		loadTextPair("/spr.sps", count, spriteNames, spriteDescs);
	}

	private static String[] wrapText(String text, int lineWidth, Font font, char delimiter) {
		if ( guard0 != GuardTable.entries[0] ) return null;
		Vector lines = new Vector();
		int textLength = text.length();

		int i = 0;
		// Each delimiter ends a line, so two delimiters in a row give an empty line. Otherwise a
		// line grows until one more character would make it wider than lineWidth. Every line keeps
		// at least one character. A final segment without a delimiter becomes the last line.
		while (i < textLength)
		{
			if (text.charAt(i) == delimiter)
			{
				lines.addElement("");
				i++;
			}
			else
			{
				int flag = 0;
				for (int k = 1; i + k < textLength; k++) {
					if (text.charAt(i + k) == delimiter) {
						lines.addElement(text.substring(i, i + k));
						i += k + 1;
						flag = 1;
						break;
					}

					if (font.charsWidth(text.toCharArray(), i, k + 1) > lineWidth) {
						lines.addElement(text.substring(i, i + k));
						i += k;
						flag = 1;
						break;
					}
				}

				if (flag == 0){
					lines.addElement(text.substring(i));
					break;
				}
			}
		}
		int size = lines.size();
		String[] result = new String[size];
		for (int l = 0; l < size; l++)
			result[l] = ((String)lines.elementAt(l));
		return result;
	}

	private void loadTextPair(String filename, int pairCount, String[] keys, String[] values) {
		if ( guard7 != GuardTable.entries[7] ) return ;
		String text = null;
		if (currentPack != null)
			text = currentPack.readText(filename);
		if (text == null)
			text = commonPack.readText(filename);

		int count = 0;
		int startIndex = 0;

		// Fields end with '|' and alternate key, value. Text after the last '|' is ignored.
		// "a|b|c|d|" gives keys a, c and values b, d. More than 2 × pairCount fields would overrun
		// the arrays.
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '|') {
				if (count % 2 == 0)
					keys[(count / 2)] = new String(text.substring(startIndex, i));
				else
					values[(count / 2)] = new String(text.substring(startIndex, i));
				count++;
				startIndex = i + 1;
			}
		}
	}

	/**
	 * Returns null when the image cannot be created, so callers get null rather than an exception.
	 */
	public static Image loadImage(String filename) {
		if ( guard3 != GuardTable.entries[3] ) return null;
		try {
			return Image.createImage(filename);
		} catch (Exception e) {
			System.out.println(new StringBuffer().append("Not find Image ").append(filename).toString());
		}
		return null;
	}

	private void startIntro() {
		if ( guard1 != GuardTable.entries[1] ) return ;
		loadingImage = null;
		textY = (GameCanvas.screenHeight + 20);
		// The leading run of spaces is wrapped into blank-looking lines ahead of the first '|'.
		// textY starts 20 pixels below the screen, so the text begins off-screen.
		dialogLines = wrapText("                                                                                                                                                                                                                                                                                                                                                                                                                     |白蛇初下峨眉山，|坐对青峰结翠鬟。|白蛇初见西湖水，|游女如花彩云里。|不慕繁华不为恩，|自爱西湖万种春。|谁知波上同舟子，|便是三生石上人。|雨露初结湖上缘，|还依湖水作家园。|解炼金丹图济世，|便是鸳鸯亦是仙。", GameCanvas.screenWidth, textFont, '|');
		cachedImages = new Image[1];
		// Only 176- and 240-pixel-wide screens get an intro image. Any other width leaves
		// cachedImages[0] null.
		if (GameCanvas.screenWidth == 176)
			cachedImages[0] = loadImage("/start0.png");
		else if (GameCanvas.screenWidth == 240)
			cachedImages[0] = loadImage("/cg0.png");
		dialogChoice = 0;
		frameDelay = 40;
		setMusicTrack(0);
		currentScreen = 104;
	}

	private void finishIntro() {
		if ( guard0 != GuardTable.entries[0] ) return ;
		loadingImage = null;
		if (titleImage == null)
		{
			titleImage = loadImage("/title.png");
		}
		currentScreen = 5;
		showMainMenu();
	}

	public void showMainMenu() {
		if ( guard5 != GuardTable.entries[5] ) return ;
		if (frameImages != null)
			frameImages = null;
		GameCanvas.frameCounter = 0;
		menuTimer = 0;
		loadingImage = null;
		modeImages = new Image[3];

		for (int i = 0; i < modeImages.length; i++) {
			modeImages[i] = loadImage(new StringBuffer().append("/m").append(i).append(".png").toString());
		}

		if (titleImage == null) {
			titleImage = loadImage("/title.png");
		}

		menuIndex = 0;
		currentScreen = 2;
	}

	private int mapMusicTrack() {
		if ( guard5 != GuardTable.entries[5] ) return 0;
		// Maps the variable in stages[2] to a music track from 0 to 4. Values not listed,
		// including negatives, give 4.
		switch (stages[2].value) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
		case 21:
			return 0;
		case 22:
		case 23:
		case 24:
		case 25:
		case 26:
		case 27:
		case 33:
		case 34:
		case 39:
			return 2;
		case 40:
		case 43:
		case 44:
		case 45:
		case 46:
		case 47:
		case 48:
		case 49:
		case 50:
		case 55:
		case 56:
			return 3;
		case 57:
		case 58:
		case 59:
		case 60:
		case 61:
		case 101:
			return 1;
		case 100:
			return 2;
		case 102:
			return 3;
		default:
			return 4;
		}
	}

	public int indexOfVariable(String name) {
		if ( guard1 != GuardTable.entries[1] ) return 0;
		// The match is case-insensitive, only the first cursorY entries are searched, and -1 means
		// not found.
		for (int i = 0; i < cursorY; i++) {
			if (GameCanvas.stages[i].name.toLowerCase().toString().compareTo(name.toLowerCase()) == 0)
				return i;
		}
		return -1;
	}

	// Operators: "]" means >=, "[" means <=.
	public boolean evalCondition(String paramString) {
		if ( guard1 != GuardTable.entries[1] ) return false;
		String str = "";
		int i = 0;
		String[] arrayOfString = { "<", "=", ">", "!", "]", "[" };
		int j = 0;
		int k = -1;
		// The operator chosen is the first one in this list that occurs anywhere in the text, not
		// the leftmost one. Example: "hp]10" with hp at 12 compares 12 >= 10 and gives true.
		for (i = 0; i < arrayOfString.length; i++) {
			k = paramString.indexOf(arrayOfString[i]);
			if (k >= 0) {
				j = i;
				break;
			}
		}
		if (k == -1)
			return false;
		// The left side is only ever looked up as a variable. An unknown name yields -1, not a
		// parsed number.
		int m = resolveVariable(paramString.substring(0, k));
		String str2 = paramString.substring(k + 1, paramString.length());
		int n = resolveVariable(str2);
		// When no variable has that name (a variable may hold -1), the right side is parsed as
		// a literal.
		if (indexOfVariable(str2) == -1)
			n = parseInt(str2);
		switch (j) {
		case 0:
			return m < n;
		case 1:
			return m == n;
		case 2:
			return m > n;
		case 3:
			return m != n;
		case 4:
			return m >= n;
		case 5:
			return m <= n;
		}
		return true;
	}

	public boolean evalLogic(String paramString) {
		if ( guard3 != GuardTable.entries[3] ) return false;
		String[] arrayOfString = {"&&", "||"};
		int i = -1;
		int j = -1;
		for (int k = 0; k < arrayOfString.length; k++) {
			i = paramString.indexOf(arrayOfString[k]);
			if (i >= 0) {
				j = k;
				break;
			}
		}
		if (j >= 0) {
			// The character just before the operator is dropped, so the operator must follow one
			// space: "a=1 && b=2" gives "a=1" and "b=2". Only one operator per expression is
			// handled, and "&&" is searched for before "||".
			String str1 = paramString.substring(0, i - 1).trim();
			String str2 = paramString.substring(i + 2, paramString.length()).trim();
			if (j == 0) {
				// The tag is set only for "&&", and before either side is evaluated.
				logMessage("2");
				return (evalCondition(str1)) && (evalCondition(str2));
			}
			return (evalCondition(str1)) || (evalCondition(str2));
		}
		return evalCondition(paramString);
	}

	public int parseDirection(String paramString)
	{
		if ( guard4 != GuardTable.entries[4] ) return 0;
		// "u" gives 1, "d" 2, "l" 3 and "r" 4. Anything else falls back to 3, the same as "l".
		int index = 3;
		if (paramString.compareTo("u") == 0) {
			index = 1;
		}
		else if (paramString.compareTo("r") == 0) {
			index = 4;
		}
		else if (paramString.compareTo("l") == 0) {
			index = 3;
		}
		else if (paramString.compareTo("d") == 0) {
			index = 2;
		}
		return index;
	}

	public Actor findActorById(int id)
	{
		if ( guard2 != GuardTable.entries[2] ) return null;
		// Negative ids never match.
		if (id < 0)
			return null;
		for (int i = 0; i < GameCanvas.actorCount; i++) {
			if (actors[i].id == id) {
				return GameCanvas.actors[i];
			}
		}
		return null;
	}

	public int resolveVariable(String paramString)
	{
		if ( guard3 != GuardTable.entries[3] ) return 0;
		// Returns the stored value, not the index. -1 comes back both for an unknown name and for
		// a variable holding -1.
		for (int i = 0; i < cursorY; i++) {
			if (GameCanvas.stages[i].name.toLowerCase().compareTo(paramString.toLowerCase()) == 0) {
				return GameCanvas.stages[i].value;
			}
		}
		return -1;
	}

	public static int parseInt(String paramString) {
		if ( guard3 != GuardTable.entries[3] ) return 0;
		return Integer.valueOf(paramString);
	}

	public String getArg(String paramString, int paramInt) {
		if ( guard5 != GuardTable.entries[5] ) return null;
		// Drops the command character and appends ',' so the last field also ends with a
		// delimiter. Fields are 1-based and not trimmed: "4 10,20,30" gives "20" for field 2.
		// Returns null when nothing follows the command character.
		String str = new String(paramString.substring(1, paramString.length()).trim());

		if (str.length() <= 0) {
			return null;
		}

		return getToken(new StringBuffer().append(str).append(",").toString(), paramInt, ",");
	}

	public int getIntArg(String paramString, int paramInt) {
		if ( guard3 != GuardTable.entries[3] ) return 0;
		// Only the variable lookup uses the trimmed text. The number is parsed from the untrimmed
		// field, so numeric arguments must have no spaces around them.
		String str = getArg(paramString, paramInt).trim();
		if (indexOfVariable(str) >= 0)
			return resolveVariable(str);
		return GameCanvas.parseInt(getArg(paramString, paramInt));
	}

	public static String getToken(String paramString1, int paramInt, String paramString2) {
		if ( guard0 != GuardTable.entries[0] ) return null;
		// Example: getToken("a,bb,c,", 2, ",") takes start 2 and end 4 and returns "bb".
		int i = findTokenStart(paramString1, paramInt, paramString2);
		int j = findTokenEnd(paramString1, paramInt, paramString2);
		return new String(paramString1.substring(i, j));
	}

	public static int findTokenStart(String paramString1, int paramInt, String paramString2) {
		if ( guard4 != GuardTable.entries[4] ) return 0;
		if (paramInt == 1) {
			return 0;
		}
		int i = 0;
		int j = 1;
		do {
			int k = paramString1.indexOf(paramString2, i);
			// With fewer delimiters than requested this returns -1, which substring in getToken
			// rejects.
			if (k == -1)
				return -1;
			i = k + paramString2.length();
			j++;
		}while (j != paramInt);

		return i;
	}

	public static int findTokenEnd(String paramString1, int paramInt, String paramString2) {
		if ( guard3 != GuardTable.entries[3] ) return 0;
		int i = 0;
		int j = 0;
		do {
			int k = paramString1.indexOf(paramString2, j);
			// Past the last delimiter the field runs to the end of the string.
			if (k == -1)
				return paramString1.length();
			i++;
			if (i == paramInt)
				return k;
			j = k + paramString2.length();
		}
		while (true);
	}

	public void updateScript()
	{
		if ( guard4 != GuardTable.entries[4] ) return;
		if (gameState == 3) {
			if (commandIndex < commandCount) {
				// Commands starting with '1' run without advancing commandIndex here, so the same
				// line runs again on each call until commandIndex changes.
				if (commandLines[commandIndex].charAt(0) == '1')
				{
					runCommand(commandLines[commandIndex]);
				}
				else
				{
					runCommand(commandLines[commandIndex]);
					commandIndex++;
				}
			}
			else
			{
				clearCommands();
				System.gc();
				gameState = 5;
			}
		}
	}

	// Executes one script line; its first character selects the command.
	public void runCommand(String command)
	{
		if ( guard5 != GuardTable.entries[5] ) return ;
		// Lines ending with ':' are labels and are not executed.
		if (command.charAt(command.length() - 1) == ':') {
			return;
		}
		switch (command.charAt(0)) {
		case '0':
			loadMap(getArg(command, 1));
			break;
		case '1':
			startScript(currentPack, getArg(command, 1));
			break;
		case '2':
			startLevel(getArg(command, 1));
			break;
		case '3':
			loadMapData(getArg(command, 1), getArg(command, 2));
			break;
		case '4':
			spawnActor(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3), getIntArg(command, 4), getIntArg(command, 5), getIntArg(command, 6), getIntArg(command, 7));
			break;
		case '5':
			player.setDir(parseDirection(getArg(command, 1).toLowerCase()));
			break;
		case '6':
			setDirection(getIntArg(command, 1), getArg(command, 2));
			break;
		case '7':
			resetLevel();
			break;
		case '8':
			placePlayerAt(getIntArg(command, 1), getIntArg(command, 2));
			break;
		case '9':
			showDialogue(getArg(command, 1), getArg(command, 2), getIntArg(command, 3), getIntArg(command, 4), getIntArg(command, 5));
			break;
		case ':':
			// Assignment: "name = value" or "name = a op b"
			String[] arrayOfString1 = { "+", "-", "*", "/", "%" };
			String str5 = command.substring(1, command.length());
			String str6 = getToken(str5, 1, "=").trim();
			int n = indexOfVariable(str6);
			int i2 = str5.indexOf('=');
			int i3 = 0;
			int i4 = -1;
			for (int i5 = 0; i5 < arrayOfString1.length; i5++) {
				// The operator is the first of + - * / % found after the value's first character,
				// so ":v=-5" stores the negative literal. Example:
				// ":gold=gold+5" with gold at 10 stores 15.
				i3 = str5.indexOf(arrayOfString1[i5], str5.indexOf(str5.substring(i2 + 1).trim(), i2) + 1);
				if (i3 >= 0) {
					i4 = i5;
					break;
				}
			}
			if (i4 >= 0) {
				String str7 = str5.substring(i2 + 1, i3).trim();
				String str8 = str5.substring(i3 + 1, str5.length()).trim();

				int i6 = 0;
				int i8 = 0;

				i6 = resolveVariable(str7);
				if (indexOfVariable(str7) == -1)
					i6 = GameCanvas.parseInt(str7);
				int i7 = resolveVariable(str8);
				if (indexOfVariable(str8) == -1) {
					i7 = GameCanvas.parseInt(str8);
				}

				int i9 = 0;
				switch (i4) {
				case 0:
					i9 = i6 + i7;
					break;
				case 1:
					i9 = i6 - i7;
					break;
				case 2:
					i9 = i6 * i7;
					break;
				case 3:
					// Dividing by zero prints an error and stores 0.
					if (i7 != 0) {
						i9 = i6 / i7;
					} else {
						System.out.println("cmd error!");
					}
					break;
				case 4:
					if (i7 != 0)
						i9 = i6 % i7;
					else
						System.out.println("cmd error!");
					break;
				}
				GameCanvas.stages[n].value = i9;
			} else {
				String str9 = str5.substring(i2 + 1, str5.length()).trim();

				if (indexOfVariable(str9) >= 0)
					GameCanvas.stages[n].value = resolveVariable(str9);
				else
					GameCanvas.stages[n].value = GameCanvas.parseInt(str9);
			}
			break;
		case ';':
			// When the condition fails, commandIndex moves forward to the next line that is
			// exactly "<", and updateScript then steps past it. Blocks do not nest: the first "<"
			// ends the skip. With no "<" the script runs to its end. The "<" line itself matches
			// no case and does nothing.
			if (!evalLogic(getArg(command, 1))) {
				int i1 = commandIndex;
				while ((i1 < commandCount) && (commandLines[i1].compareTo("<") != 0)) {
					commandIndex += 1;
					i1++;
				}
			}
			break;
		case '=':
			gotoLabel(getArg(command, 1));
			break;
		case '>':
			gameState = 5;
			clearCommands();
			break;
		case '?':
			addVariable(getArg(command, 1), getIntArg(command, 2));
			break;
		case '@':
			walkPlayerBy(getIntArg(command, 1), getIntArg(command, 2));
			break;
		case 'A':
			setActorVisible(getIntArg(command, 1), getIntArg(command, 2));
			break;
		case 'B':
			panCamera(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
			break;
		case 'C':
			showMessage(getArg(command, 1), getIntArg(command, 2));
			break;
		case 'D':
			setPatrol(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3), getIntArg(command, 4), getIntArg(command, 5));
			break;
		case 'E':
			moveActorBy(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3), getIntArg(command, 4));
			break;
		case 'F':
			addBagItem(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3));
			break;
		case 'G':
			spawnNamedActor(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3), getIntArg(command, 4), getIntArg(command, 5), getArg(command, 6), getIntArg(command, 7));
			break;
		case 'H':
			setScreen(getIntArg(command, 1));
			break;
		case 'I':
			setTitle(getArg(command, 1), getIntArg(command, 2));
			break;
		case 'J':
			queueGroupMove(getIntArg(command, 1), getIntArg(command, 2), getIntArg(command, 3), getIntArg(command, 4));
			break;
		case 'K':
			startGroupMove();
			break;
		case 'L':
			setRainMode(getIntArg(command, 1));
			break;
		case 'M':
			showQuest(getIntArg(command, 1));
			break;
		case 'N':
			applyQuestReward(getIntArg(command, 1));
			break;
		}
	}

	public void addVariable(String name, int value)
	{
		if ( guard7 != GuardTable.entries[7] ) return ;
		Stage localStage = new Stage();
		localStage.name = name;
		localStage.value = value;
		// cursorX is the next free slot and cursorY the count searched by lookups. Both grow by
		// one with no capacity check. A duplicate name is shadowed, since lookups return the first
		// match.
		GameCanvas.stages[(cursorX++)] = localStage;
		cursorY += 1;
	}

	public void clearCommands()
	{
		if ( guard3 != GuardTable.entries[3] ) return;
		for (int i = 0; i < commandCount; i++)
			commandLines[i] = null;
		commandIndex = 0;
		commandCount = 0;
	}

    public byte moverCount;
    private Image IMG_BG;
    public static Image[] IMG_APP;
    public Image[] tileSet;
    public int moveActorIndex;
    public int moveSpeed;
    private Image imgMasked;
    private final String VERSION_NAME;
    public static int cooldown;
    private final byte left_fire;
    private final byte left_soft;
    private long strengthBuffStart;
    private long defenseBuffStart;
    public static Image IMG_FIRE;
    public static Image IMG_CONFIG;
    private Image IMG_TITLE;
    public static int frameIndex;
    private final byte[][] MASK;
    private final byte[] MASK_TABLE;
    private Image imgBkGrogressMask;
    private int[] rewardCounter;
    public static boolean jxabc;
    private Image IMG_N2;
    private Image[] showItems;
    private String[] msgArray;
    private RecordStore rs;
    public static int recordId;
    public final String[] visitHeade;
    public static final String[] GO_CHAT_NAME;
    public int moveDx;
    public int moveDy;
    public int moveStepSize;
    public final byte mask_LU;
    public final byte mask_LM;
    public final byte mask_LD;
    public final byte mask_MU;
    public final byte mask_MD;
    public boolean moveUp;
    public boolean moveDown;
    public boolean moveLeft;
    public boolean moveRight;
    public boolean autoMoving;
    public static int actorLength;
    public static int effectLength;
    public static int gameX;
    public static int gameY;
    public static int gameTick;
    public int idleTick;
    public boolean stopped;
    private boolean dataLoaded;
    public boolean groupMoving;
    public byte groupRemaining;
    public int[] groupActors;
    public int[] groupDx;
    public int[] groupDy;
    public int[] groupSpeeds;
    // integrity keys compared against GuardTable at the start of each method
    public static int guardKey0 = 32098;
    public static int guardKey1 = 53452;
    public static int guardKey2 = 44031;
    public static int guardKey3 = 47081;
    public static int guardKey4 = 53407;
    public static int guardKey6 = 25508;
    public static int guardKey7 = 37446;

    /**
     * Splits the named script text into trimmed, non-empty command lines and sets gameState to 3.
     * Returns false, and leaves the commands untouched, when the guard key does not match or the
     * name is null or blank.
     */
    private boolean startScript(ResourcePack texts, String name) {
        if (guardKey2 != GuardTable.entries[2]) {
            return false;
        }
        if (name != null && name.trim().length() > 0) {
            // fall back to the shared text table when the entry is missing
            if (texts.findText(name) < 0) {
                texts = commonPack;
            }
            // The appended '\r' makes the loop below also emit the last line, which would
            // otherwise have no terminator.
            String text = new StringBuffer().append(texts.readText(name)).append('\r').toString();
            int lineStart = 0;
            clearCommands();
            for (int i = 0; i < text.length(); i++) {
                if (text.charAt(i) == '\r') {
                    String line = new String(text.substring(lineStart, i).trim());
                    // lineStart is set to the '\r' itself, so the next substring starts with it
                    // and trim() removes it. For example, "a\rb\r" gives "a" and then "\rb", which
                    // trims to "b".
                    lineStart = i;
                    if (line.trim().length() > 0) {
                        commandLines[commandCount++] = line;
                    }
                }
            }
            gameState = 3;
            return true;
        }
        return false;
    }

    /**
     * Matches case-insensitively against a line equal to the label plus ':'. The first match wins,
     * and commandIndex points at the label line itself. If nothing matches, commandIndex is left
     * unchanged.
     */
    public void gotoLabel(String label) {
        if (guardKey0 != GuardTable.entries[0]) {
            return;
        }
        for (int i = 0; i < commandCount; i++) {
            if (commandLines[i].toLowerCase().compareTo(new StringBuffer().append(label.toLowerCase()).append(":").toString()) == 0) {
                commandIndex = i;
                break;
            }
        }
    }

    /**
     * Frame loop. Each pass runs in this order: advance the tick, run the script, update the
     * state, run the per-state work, paint, wait for the paint to finish, then pad the frame out
     * to frameDelay. When running becomes false the loop exits and shuts down the game.
     */
    public void run() {
        if (guardKey3 != GuardTable.entries[3]) {
            return;
        }
        while (running) {
            long currentTimeMillis = System.currentTimeMillis();
            gameTick++;
            updateScript();
            handleKey();
            switch (currentScreen) {
                case -30:
                    // Group move. Each mover spends its own speed per tick on each non-zero axis,
                    // so the vertical and horizontal parts can both advance in one tick. An offset
                    // must be a multiple of its speed. Otherwise it overshoots and never reaches
                    // zero; for example, dx 10 with speed 3 goes 7, 4, 1, -2, 1, -2 and so on.
                    if (groupMoving) {
                        // Checked before moving, so control returns to state 6 one tick after the
                        // last mover arrives.
                        if (groupRemaining == 0) {
                            groupMoving = false;
                            autoMoving = false;
                            // the scripted move is over: keys are taken again (dirty blocks keyPressed)
                            dirty = autoMoving;
                            setScriptState(3);
                            currentScreen = 6;
                            break;
                        }
                        for (int i = 0; i < moverCount; i++) {
                            if (groupDy[i] < 0) {
                                actors[groupActors[i]].direction = 1;
                                moveActor(actors[groupActors[i]], groupSpeeds[i]);
                                groupDy[i] += groupSpeeds[i];
                            }
                            if (groupDy[i] > 0) {
                                actors[groupActors[i]].direction = 2;
                                moveActor(actors[groupActors[i]], groupSpeeds[i]);
                                groupDy[i] -= groupSpeeds[i];
                            }
                            if (groupDx[i] < 0) {
                                actors[groupActors[i]].direction = 3;
                                moveActor(actors[groupActors[i]], groupSpeeds[i]);
                                groupDx[i] += groupSpeeds[i];
                            }
                            if (groupDx[i] > 0) {
                                actors[groupActors[i]].direction = 4;
                                moveActor(actors[groupActors[i]], groupSpeeds[i]);
                                groupDx[i] -= groupSpeeds[i];
                            }
                            // An actor counts as arrived only when both offsets are zero and its
                            // action is above 2.
                            if (groupDx[i] == 0 && groupDy[i] == 0 && actors[groupActors[i]].action > 2) {
                                actors[groupActors[i]].arrived = true;
                                setIdleFrame(actors[groupActors[i]]);
                                groupRemaining--;
                            }
                        }
                    }
                    break;
                case -26:
                    // Same offset rules as the group move, applied to one actor. The direction
                    // codes are 1 up, 2 down, 3 left and 4 right.
                    if (moveDy < 0) {
                        actors[moveActorIndex].direction = 1;
                        moveActor(actors[moveActorIndex], moveSpeed);
                        moveDy += moveSpeed;
                    }
                    if (moveDy > 0) {
                        actors[moveActorIndex].direction = 2;
                        moveActor(actors[moveActorIndex], moveSpeed);
                        moveDy -= moveSpeed;
                    }
                    if (moveDx < 0) {
                        actors[moveActorIndex].direction = 3;
                        moveActor(actors[moveActorIndex], moveSpeed);
                        moveDx += moveSpeed;
                    }
                    if (moveDx > 0) {
                        actors[moveActorIndex].direction = 4;
                        moveActor(actors[moveActorIndex], moveSpeed);
                        moveDx -= moveSpeed;
                    }
                    if (moveDx == 0 && moveDy == 0) {
                        autoMoving = false;
                        dirty = autoMoving;
                        actors[moveActorIndex].arrived = true;
                        setIdleFrame(actors[moveActorIndex]);
                        setScriptState(3);
                        currentScreen = 6;
                    }
                    break;
                case 1:
                    // The break means the logo load takes this whole frame before the splash
                    // timing is checked.
                    if (gameTick == 5 && loadingImage == null) {
                        loadingImage = loadImage("/net.png");
                        break;
                    }
                    // Moves on to state 101 once splashTimer passes 160 and drops the logo
                    // reference.
                    if (splashTimer > 160) {
                        currentScreen = 101;
                        loadingImage = null;
                        splashTimer = 0;
                    }
                    break;
                case 6:
                    // frames spent on the map since the level started (resetLevel clears it);
                    // an NPC's alert waits for 20 of them (updateChase)
                    frameCounter++;
                    updatePlayerActionFrame();
                    handleInput();
                    // castPhase is the aimed skill's phase (1 from updatePlayerActionFrame, 2 once
                    // the player's draw has shown the cast). lockedTarget keeps focusIndex as it is
                    // now: a kill in the loop below (damageEnemy) clears focusIndex only.
                    int lockedTarget = focusIndex;
                    if (castPhase == 2 && lockedTarget > 0) {
                        spawnEffect(-1, player);
                        castPhase = 3;
                    }
                    // The loops below run over the actors and effects in play.
                    actorLength = actorCount;
                    effectLength = effectCount;
                    for (int i = 0; i < actorLength; i++) {
                        if (!actors[i].disabled) {
                            for (int j = 0; j < effectLength; j++) {
                                if (effects[j] != null) {
                                    // Effects of kind 0 or more hit the player. The others
                                    // (projectiles) hit only the locked target, and never actor
                                    // 0.
                                    if (effects[j].kind >= 0) {
                                        effects[j].hitActor(player);
                                    } else if (i > 0 && i == lockedTarget) {
                                        effects[j].hitActor(actors[i]);
                                    }
                                }
                            }
                            moveActor(actors[i]);
                            updateActor(actors[i]);
                            updateCollisions(actors[i]);
                            actors[i].isMoving = false;
                            actors[i].isMime = false;
                            if (actors[i].kind > 20 && gameTick % 2 == 0) {
                                updateAi(actors[i]);
                            }
                        }
                    }
                    for (int i = 0; i < effectLength; i++) {
                        if (effects[i] != null) {
                            if (effects[i].finished) {
                                // A finished effect's slot is cleared, so later frames skip it and
                                // begin() runs only on live effects.
                                effects[i] = null;
                            } else {
                                effects[i].update();
                            }
                        }
                    }
                    // timed boosts wear off after one minute
                    if (player.strengthBuff == 1 && currentTimeMillis - strengthBuffStart > 60000L) {
                        player.strengthBuff = 0;
                        strengthBuffStart = 0L;
                        player.strength -= 3;
                    }
                    if (player.defenseBuff == 1 && currentTimeMillis - defenseBuffStart > 60000L) {
                        player.defenseBuff = 0;
                        defenseBuffStart = 0L;
                        player.defense -= 5;
                    }
                    // Runs once every 31 frames.
                    if (gameTick % 31 == 0) {
                        restoreHp(1);
                        restoreMp(1);
                    }
                    if (cooldown > 0) {
                        cooldown--;
                    }
                    break;
                case 13:
                    // Death letterbox: paint grows the bars up to frame 50 and then only draws, so
                    // the frames run on here until paint moves on to the fade at frame 90.
                    if (frameCounter >= 50) {
                        frameCounter++;
                    }
                    break;
                case 9:
                    idleTick++;
                    break;
                case 89:
                    // gameTick is also advanced at the top of the loop, so it moves by two per
                    // frame in this state. Because gameTick is the overall counter, the save runs
                    // on the first frame here if the counter has already passed 20. dataLoaded
                    // keeps it to a single save.
                    gameTick++;
                    if (gameTick > 20 && !dataLoaded) {
                        saveGame();
                        dataLoaded = true;
                    }
                    break;
                case 101:
                    // The break delays the splash timing by one frame while the image loads.
                    if (loadingImage == null) {
                        loadingImage = loadImage("/sp.png");
                        break;
                    }
                    if (splashTimer > 140) {
                        loadingImage = null;
                        // The null checks keep these images from being reloaded if this state is
                        // entered again.
                        if (overlayImage == null) {
                            overlayImage = loadImage("/sound.png");
                        }
                        if (barImage == null) {
                            barImage = loadImage("/yes.png");
                        }
                        if (noIcon == null) {
                            noIcon = loadImage("/no.png");
                        }
                        currentScreen = 102;
                    }
                    break;
                case 107:
                    // Scrolls the view: gameX and gameY move opposite to the remaining offset. The
                    // offset must be a multiple of moveStepSize. For example, moveDx 12 with step
                    // 4 takes three frames and lowers gameX by 12.
                    if (moveDx > 0) {
                        moveDx -= moveStepSize;
                        gameX -= moveStepSize;
                    }
                    if (moveDx < 0) {
                        moveDx += moveStepSize;
                        gameX += moveStepSize;
                    }
                    if (moveDy > 0) {
                        moveDy -= moveStepSize;
                        gameY -= moveStepSize;
                    }
                    if (moveDy < 0) {
                        moveDy += moveStepSize;
                        gameY += moveStepSize;
                    }
                    // gameX and gameY carry the camera offsets while it pans (panCamera)
                    offsetX = gameX;
                    offsetY = gameY;
                    if (moveDx == 0 && moveDy == 0) {
                        autoMoving = false;
                        dirty = autoMoving;
                        setScriptState(3);
                        currentScreen = 6;
                    }
                    break;
                case 108:
                    // Each tick does only one thing: switch the action, turn, or step 3 pixels
                    // through stepPlayer. The vertical axis is finished before the horizontal one. Because
                    // each step is fixed at 3, moveDx and moveDy must be multiples of 3 to end at
                    // zero.
                    if (moveDy < 0) {
                        if (player.action == 1) {
                            player.setAction(4);
                            break;
                        }
                        if (player.direction != 1) {
                            player.direction = 1;
                            player.setAction(1);
                            break;
                        }
                        if (player.action == 4) {
                            stepPlayer(1);
                            moveDy += 3;
                            break;
                        }
                        moveUp = false;
                        break;
                    }
                    if (moveDy > 0) {
                        if (player.action == 0) {
                            player.setAction(3);
                            break;
                        }
                        if (player.direction != 2) {
                            player.direction = 2;
                            player.setAction(0);
                            break;
                        }
                        if (player.action == 3) {
                            stepPlayer(2);
                            moveDy -= 3;
                            break;
                        }
                        moveDown = false;
                        break;
                    }
                    if (moveDx < 0) {
                        if (player.flip > 0) {
                            player.flip = -1;
                        }
                        // Action 2 is switched to 5 before the direction check, so after the turn
                        // the step branch below can run on a later tick.
                        if (player.action == 2) {
                            player.setAction(5);
                        }
                        if (player.direction != 3) {
                            player.direction = 3;
                            player.setAction(2);
                            break;
                        }
                        if (player.action == 5) {
                            stepPlayer(3);
                            moveDx += 3;
                            break;
                        }
                        moveLeft = false;
                        break;
                    }
                    if (moveDx > 0) {
                        if (player.flip < 0) {
                            player.flip = 1;
                        }
                        if (player.action == 2) {
                            player.setAction(5);
                        }
                        if (player.direction != 4) {
                            player.direction = 4;
                            player.setAction(2);
                            break;
                        }
                        if (player.action == 5) {
                            stepPlayer(4);
                            moveDx -= 3;
                            break;
                        }
                        moveRight = false;
                        break;
                    }
                    autoMoving = false;
                    dirty = autoMoving;
                    setScriptState(3);
                    clearHeldKeys();
                    currentScreen = 6;
                    break;
                default:
                    break;
            }
            repaint();
            serviceRepaints();
            // wait until the frame has been painted
            while (frameReady == 0) {
                Thread.yield();
            }
            // Reset here so the next frame waits for its own paint.
            frameReady = 0;
            // The frame time is measured from the start of the pass and includes painting. With
            // frameDelay 80 and 30 ms of work, the loop yields for about 50 ms more. If the work
            // takes longer than frameDelay, there is no wait.
            while (System.currentTimeMillis() - currentTimeMillis < frameDelay) {
                Thread.yield();
            }
        }
        stopped = true;
        stopMusic();
        releaseImages();
        ARPGMIDlet.quitApp();
    }

    /**
     * Each positive value v loads "/v.png" into numIMG[v] once. Zero and negative values are
     * skipped, and duplicates are loaded only once. Every value used must be smaller than
     * num.length, because it is used as an index.
     */
    private void loadItemImages(byte[] num) {
        if (guardKey3 != GuardTable.entries[3]) {
            return;
        }
        int[] vs = new int[num.length];
        for (int i = 0; i < num.length; i++) {
            if (num[i] > 0) {
                vs[i] = num[i];
            }
        }
        itemImages = new Image[num.length];
        for (int i = 0; i < num.length; i++) {
            if (vs[i] > 0 && itemImages[vs[i]] == null) {
                itemImages[vs[i]] = loadImage(new StringBuffer().append("/").append(vs[i]).append(".png").toString());
            }
        }
    }

    private void drawRain(Graphics g) {
        if (guardKey7 != GuardTable.entries[7]) {
            return;
        }
        // The clip is reset first so that a clip left over from earlier drawing does not cut off
        // the 30 scattered copies.
        g.setClip(0, 0, screenWidth, screenHeight);
        for (int i = 0; i < 30; i++) {
            g.drawImage(backgroundImage, randomInt(screenWidth), randomInt(screenHeight), 0);
        }
    }

    /**
     * Draws an 18x18 slot: a border fill, a 16x16 inner fill, four corner pixels, and a one-pixel
     * line along the inside top edge. The colours are packed RGB ints.
     */
    private void drawSlot(Graphics g, int x, int y) {
        if (guardKey6 != GuardTable.entries[6]) {
            return;
        }
        g.setColor(6841958);
        g.fillRect(x, y, 18, 18);
        g.setColor(5263440);
        g.fillRect(x + 1, y + 1, 16, 16);
        g.setColor(8487810);
        g.fillRect(x, y, 1, 1);
        g.fillRect(x + 17, y, 1, 1);
        g.fillRect(x, y + 17, 1, 1);
        g.fillRect(x + 17, y + 17, 1, 1);
        g.setColor(4341824);
        g.fillRect(x + 1, y + 1, 16, 1);
    }

    private void drawText(Graphics g, String text, int x, int y, int outlineColor, int textColor) {
        if (guardKey7 != GuardTable.entries[7]) {
            return;
        }
        // The four offset copies must be drawn before the centred one so the text colour ends up
        // on top.
        g.setColor(outlineColor);
        g.drawString(text, x - 1, y, 0);
        g.drawString(text, x + 1, y, 0);
        g.drawString(text, x, y - 1, 0);
        g.drawString(text, x, y + 1, 0);
        g.setColor(textColor);
        g.drawString(text, x, y, 0);
    }

    private boolean hasRecordStore(String s) {
        if (guardKey1 != GuardTable.entries[1]) {
            return false;
        }
        // listRecordStores() returns null when this suite owns no record stores, which is treated
        // the same as not found.
        String[] stores = RecordStore.listRecordStores();
        if (stores != null) {
            for (byte j = 0; j < stores.length; j++) {
                if (stores[j].equals(s)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Writes the save record. The field order here must match readRecord exactly. readRecord reads
     * back exactly 5 bytes for each of the first three arrays and 36 for each of the six item
     * arrays, so those arrays must have those lengths for the record to round-trip.
     */
    private void saveGame() {
        if (guardKey4 != GuardTable.entries[4]) {
            return;
        }
        String s = "rms1";
        try {
            // The store is recreated empty, so addRecord is normally used below. setRecord with
            // recordId is reached only when the delete fails, for example because the store is
            // still open.
            RecordStore.deleteRecordStore(s);
        } catch (RecordStoreException err) {
            System.out.println("delete RMS rms1 failure");
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            DataOutputStream os = new DataOutputStream(bos);
            os.writeInt(player.exp);
            os.writeInt(player.level);
            os.writeInt(player.gold);
            os.writeInt(player.hp);
            os.writeInt(player.maxHp);
            os.writeInt(player.mp);
            os.writeInt(player.maxMp);
            os.writeInt(player.defense);
            os.writeInt(player.strength);
            os.writeInt(player.skillPoints);
            os.writeInt(player.attributePoints);
            os.writeInt(player.agility);
            os.writeInt(player.cloudSkill);
            os.writeInt(player.attack);
            os.writeInt(player.skillLevel);
            os.writeInt(player.questStage);
            os.writeByte(frameIndex);
            os.writeByte(player.mode);
            os.writeInt(rewardCounter[0]);
            // Stores the player position as tile indices, the tiles script command 8 places the
            // player on. For example, x 100 with tileWidth 16 gives 6.
            stages[23].value = player.posX / tileWidth;
            stages[24].value = player.posY / tileWidth;
            for (int i = 0; i < 26; i++) {
                os.writeInt(stages[i].value);
            }
            os.writeInt(bonusA);
            os.writeInt(bonusB);
            os.writeInt(bonusC);
            os.writeInt(bonusD);
            os.writeInt(bonusE);
            os.writeInt(extraCount);
            for (int i = 0; i < equippedItems.length; i++) {
                os.writeByte(equippedItems[i]);
            }
            for (int i = 0; i < equippedItems.length; i++) {
                os.writeByte(equippedEffects[i]);
            }
            for (int i = 0; i < equippedItems.length; i++) {
                os.writeByte(equippedUpgrades[i]);
            }
            for (int i = 0; i < bagItems.length; i++) {
                os.writeByte(bagItems[i]);
            }
            for (int i = 0; i < bagItems.length; i++) {
                os.writeByte(bagEffects[i]);
            }
            for (int i = 0; i < bagItems.length; i++) {
                os.writeByte(bagUpgrades[i]);
            }
            for (int i = 0; i < bagItems.length; i++) {
                os.writeByte(storageItems[i]);
            }
            for (int i = 0; i < bagItems.length; i++) {
                os.writeByte(storageAttributes[i]);
            }
            for (int i = 0; i < bagItems.length; i++) {
                os.writeByte(storageGrades[i]);
            }
            rs = RecordStore.openRecordStore(s, true);
            byte[] data = bos.toByteArray();
            if (rs.getNumRecords() == 0) {
                recordId = rs.addRecord(data, 0, data.length);
            } else {
                rs.setRecord(recordId, data, 0, data.length);
            }
            rs.closeRecordStore();
            os.close();
            bos.close();
            // Only a successful save moves to state 96. If it fails, the state is unchanged and
            // any error from closing the store is ignored.
            currentScreen = 96;
            return;
        } catch (Exception e) {
            try {
                rs.closeRecordStore();
            } catch (Exception e2) {
            }
            System.out.println("DataSave() exception");
        }
    }

    private void restoreRecord() {
        if (guardKey1 != GuardTable.entries[1]) {
            return;
        }
        // For the listed values of stages[2].value, stages[0].value is reduced by one. The
        // exception is 61 and 62, which set it to 59 instead.
        if (stages[2].value == 37 || stages[2].value == 38 || stages[2].value == 39 || stages[2].value == 48 || stages[2].value == 51
                || stages[2].value == 61 || stages[2].value == 62 || stages[2].value == 64) {
            if (stages[2].value != 61 && stages[2].value != 62) {
                stages[0].value--;
            } else {
                stages[0].value = 59;
            }
        }
    }

    private void readRecord() {
        if (guardKey3 != GuardTable.entries[3]) {
            return;
        }
        String s = "rms1";
        byte[] values = new byte[4];
        for (int i = 0; i < 4; i++) {
            values[i] = 0;
        }
        try {
            rs = RecordStore.openRecordStore(s, true);
            // Assumes the record with the highest ID is the current save. In a fresh store this
            // gives 0, and the empty branch replaces it with the new record's ID.
            recordId = rs.getNextRecordID();
            if (recordId > 0) {
                recordId--;
            }
            // An empty store receives a 4-byte zero placeholder. Reading that placeholder back
            // sets exp to 0 and then runs out of data. The error is caught, and any field read
            // before that point keeps its new value.
            if (rs.getNumRecords() != 0) {
                byte[] record = rs.getRecord(recordId);
                ByteArrayInputStream bis = new ByteArrayInputStream(record);
                DataInputStream dis = new DataInputStream(bis);
                player.exp = dis.readInt();
                player.level = dis.readInt();
                player.gold = dis.readInt();
                player.hp = dis.readInt();
                player.maxHp = dis.readInt();
                player.mp = dis.readInt();
                player.maxMp = dis.readInt();
                player.defense = dis.readInt();
                player.strength = dis.readInt();
                player.skillPoints = dis.readInt();
                player.attributePoints = dis.readInt();
                player.agility = dis.readInt();
                player.cloudSkill = dis.readInt();
                player.attack = dis.readInt();
                player.skillLevel = dis.readInt();
                player.questStage = dis.readInt();
                frameIndex = dis.readByte();
                player.mode = dis.readByte();
                rewardCounter[0] = dis.readInt();
                for (int i = 0; i < 26; i++) {
                    stages[i].value = dis.readInt();
                }
                bonusA = dis.readInt();
                bonusB = dis.readInt();
                bonusC = dis.readInt();
                bonusD = dis.readInt();
                bonusE = dis.readInt();
                extraCount = dis.readInt();
                int num = 5;
                for (int i = 0; i < num; i++) {
                    equippedItems[i] = dis.readByte();
                }
                for (int i = 0; i < num; i++) {
                    equippedEffects[i] = dis.readByte();
                }
                for (int i = 0; i < num; i++) {
                    equippedUpgrades[i] = dis.readByte();
                }
                int itemNum = 36;
                for (int i = 0; i < itemNum; i++) {
                    bagItems[i] = dis.readByte();
                }
                for (int i = 0; i < itemNum; i++) {
                    bagEffects[i] = dis.readByte();
                }
                for (int i = 0; i < itemNum; i++) {
                    bagUpgrades[i] = dis.readByte();
                }
                for (int i = 0; i < itemNum; i++) {
                    storageItems[i] = dis.readByte();
                }
                for (int i = 0; i < itemNum; i++) {
                    storageAttributes[i] = dis.readByte();
                }
                for (int i = 0; i < itemNum; i++) {
                    storageGrades[i] = dis.readByte();
                }
                dis.close();
                bis.close();
            } else {
                recordId = rs.addRecord(values, 0, values.length);
            }
            rs.closeRecordStore();
        } catch (Exception e) {
            try {
                rs.closeRecordStore();
            } catch (Exception e2) {
            }
            System.out.println("DataLoad() exception");
        }
    }

    /**
     * Applies the one-off change for the given code. Then, for every code including unknown ones,
     * it adds bonusC to gold and bonusD to exp and checks for a level-up.
     */
    private void applyQuestReward(int rewardId) {
        if (guardKey7 != GuardTable.entries[7]) {
            return;
        }
        switch (rewardId) {
            case 5:
                rewardCounter[0]++;
                break;
            case 6:
                player.exp += 800;
                break;
            case 9:
                bonusE = 0;
                // put the item into the first empty slot
                for (int i = 0; i < bagItems.length; i++) {
                    if (bagItems[i] == 0) {
                        bagItems[i] = 4;
                        bagUpgrades[i] = 4;
                        bagEffects[i] = 22;
                        break;
                    }
                }
                break;
            case 12:
                player.skillLevel = 2;
                break;
            case 21:
                player.exp += 1000;
                break;
            case 26:
                player.skillLevel = 3;
                break;
            case 30:
                player.skillLevel = 4;
                break;
            case 38:
                player.skillLevel = 5;
                break;
            default:
                break;
        }
        player.gold += bonusC;
        player.exp += bonusD;
        if (checkLevelUp(player.level)) {
            // The message shows player.level as read after checkLevelUp has run.
            showMessage(new StringBuffer().append("\u5347\u7ea7\u4e3a").append(player.level).toString(), 2);
        }
    }

/**
 * This is the game screen and main loop. It owns the map, the actors, the bag and the story
 * screens, and most of that state is static, so it is shared with other classes.
 */
    public String[] menuItems;
    private Image bannerImage;
    private Screen storyAnimator;
    public int mode;
    private Image rightPadImage;
    private final byte cmdDown;
    public static int stageCount;
    private Animation skullAnimation;
    private Image skullImage;
    private Image tileBuffer;
    public static Image[] bitmaps;
    public byte controlType;
    private int[] slotTimers;
    private int[] slotValues;
    public static boolean fiveSkillMode;
    private Image backImage;
    private Image thirtySixImage;
    private int[] skillTimers;
    public boolean[] slotEnabled;
    public Image bgImage2;
    public Image overlayImage2;
    public String text;
    public final byte gridSize;
    public boolean dirty;
    public Image[] loadingImages;
    public static Image numberImage;
    public static Image number1Image;
    public static Image digitImage;
    public static Image boxImage;
    public static Image panelBackground;
    public static Image menuImage;
    public static Image titleImage2;
    public static Image scrollImage;
    public static Image itemImage;
    /**
     * This is indexed [column][row], as filled in loadMapData.
     */
    public byte[][] byteTable;
    public static int effectCount;
    public int visibleCols;
    public int visibleRows;
    public int readPos;
    public String mapName;
    public int mapTimer;
    public boolean dialogActive;
    public boolean textLoaded;
    public int bagSize;
    public byte[] shopSlots;
    public static byte[] bagDurability;
    public byte[] slotFlags;
    public byte[] slotCounts;
    public byte[] bagLevels;
    public byte[] bagFlags;
    public int tileTotal;
    private int startupSteps;
    public String[] itemNames;
    public int[] itemIds;
    public static int _DD0 = 32098;
    public static int _DD1 = 53452;
    public static int _DD2 = 44031;
    public static int _DD3 = 47081;
    public static int _DD4 = 53407;
    public static int _DD5 = 38333;

    // Fills the skill display order for the five- or six-skill layout.
    private void initSlotOrder() {
        if (_DD1 != _B_B._BB[1]) return;
        if (fiveSkillMode) {
            hotkeys[0] = 1;
            hotkeys[1] = 2;
            hotkeys[2] = 3;
            hotkeys[3] = 4;
            hotkeys[4] = 0;
            inventoryFlags[0] = 1;
            inventoryFlags[1] = 2;
            inventoryFlags[2] = 3;
            inventoryFlags[3] = 4;
            inventoryFlags[4] = 5;
        } else {
            hotkeys[0] = 2;
            hotkeys[1] = 1;
            hotkeys[2] = 3;
            hotkeys[3] = 4;
            hotkeys[4] = 5;
            hotkeys[5] = 0;
            inventoryFlags[0] = 3;
            inventoryFlags[1] = 4;
            inventoryFlags[2] = 5;
            inventoryFlags[3] = 6;
            inventoryFlags[4] = 7;
            inventoryFlags[5] = 8;
        }
    }

    // Prepares the story text (and, for some stories, the CG frames) of the given story screen.
    private void startScene(int storyId) {
        if (_DD4 != _B_B._BB[4]) return;
        dialogChoice = (byte) storyId;
        switch (dialogChoice) {
            case 0:
                // The '|' characters in the text match the character passed to wrapText.
                dialogLines = wrapText("|\u5341\u5e74\u4fee\u6e21\uff0c|\u767e\u5e74\u4fee\u4f4f\uff0c|\u5343\u5e74\u8bb8\u8fd4\u8f6e\u56de\u5904\u3002|\u610f\u4f55\u5982\uff1f|\u60c5\u96be\u4e66\u3002|\u5fc3\u8a00\u4e07\u724d\u7ec8\u65e0\u5c5e\uff0c|\u957f\u75db\u5df2\u5e73\u5f85\u65e5\u66ae\u3002|\u751f\uff0c\u72ec\u81ea\u53bb\uff01|\u6b7b\uff0c\u72ec\u81ea\u53bb\uff01",
                        screenWidth - 10, textFont, '|');
                textY = screenHeight - lineHeight;
                cachedImages = null;
                storyAnimator = new Screen();
                cachedImages = new Image[2];
                // Story frames are loaded only for screens 176 or 240 pixels wide. On any other
                // width, frames keeps two null entries.
                if (screenWidth == 176) {
                    for (int i = 0; i < cachedImages.length; i++) {
                        cachedImages[i] = loadImage(new StringBuffer().append("/start").append(i + 1).append(".png").toString());
                    }
                    break;
                }
                if (screenWidth == 240) {
                    for (int i = 0; i < cachedImages.length; i++) {
                        cachedImages[i] = loadImage(new StringBuffer().append("/cg").append(i + 1).append(".png").toString());
                    }
                }
                break;
            case 1:
                dialogLines = wrapText("\u5c71\u4e2d\u5c81\u6708\u5bb9\u6613\u8fc7\uff0c\u4e16\u4e0a\u7e41\u534e\u5df2\u5343\u5e74\uff0c\u767d\u7d20\u8d1e\u7ecf\u8fc7\u4e00\u5343\u4e03\u767e\u5e74\u7684\u4fee\u70bc\uff0c\u7ec8\u4e8e\u8715\u5c3d\u86c7\u8eab\uff0c\u5f97\u4ee5\u5316\u505a\u4eba\u5f62\uff0c\u672c\u6b32\u5f80\u5ce8\u5d4b\u5c71\u7ee7\u7eed\u4fee\u70bc\uff0c\u4f46\u7ecf\u89c2\u97f3\u5927\u58eb\u6307\u70b9\uff0c\u65b9\u5fc6\u8d77\u4eba\u95f4\u8fd8\u6709\u4e00\u6bb5\u60c5\u7f18\u672a\u4e86\u3002\u3002\u3002",
                        screenWidth - 12, textFont, '|');
                textY = screenHeight - 9;
                break;
            case 2:
                dirty = false;
                dialogLines = wrapText("\u767e\u5e74\u4fee\u5f97\u540c\u8239\u6e21\uff0c\u5343\u5e74\u4fee\u5f97\u5171\u6795\u7720",
                        screenWidth - 10, textFont, '|');
                textY = screenHeight;
                cachedImages = null;
                storyAnimator = new Screen();
                cachedImages = new Image[2];
                if (screenWidth == 176) {
                    for (int i = 0; i < cachedImages.length; i++) {
                        cachedImages[i] = loadImage(new StringBuffer().append("/start").append(i + 1).append(".png").toString());
                    }
                    break;
                }
                if (screenWidth == 240) {
                    for (int i = 0; i < cachedImages.length; i++) {
                        cachedImages[i] = loadImage(new StringBuffer().append("/cg").append(i + 1).append(".png").toString());
                    }
                }
                break;
            case 3:
                dirty = false;
                dialogLines = wrapText("\u65ad\u6865\u4e0a\u7684\u4e00\u773c\u5df2\u8ba9\u767d\u7d20\u8d1e\u82b3\u5fc3\u4e00\u52a8\uff0c\u8f7b\u5fae\u7684\u8bd5\u63a2\u66f4\u8ba9\u5979\u6b22\u559c\u4ed6\u7684\u4e0d\u51e1\uff0c\u800c\u773c\u524d\u7684\u82b1\u5bb9\u6708\u8c8c\uff0c\u4e5f\u4f7f\u5f97\u8bb8\u4ed9\u5982\u5760\u5165\u4e00\u573a\u7f8e\u68a6\u4e4b\u4e2d......\u8239\u8231\u4e2d\u7684\u518d\u6b21\u76f8\u9047\u3001\u7eb8\u4f1e\u5185\u7684\u60c5\u6f6e\u6697\u6d8c\u3001\u53cc\u8336\u5df7\u7684\u6674\u5929\u9739\u96f3\u3001\u69d0\u6811\u4e0b\u7684\u4e24\u5fc3\u76f8\u5951\u540e\uff0c\u7ec8\u4e8e\u8fce\u6765\u7684\u662f\u5e55\u5e9c\u534e\u5802\u7684\u6d1e\u623f\u82b1\u70db\uff01\u8bb8\u4ed9\u5b66\u533b\u6709\u6210\u60f3\u5f00\u4e00\u5bb6\u81ea\u5df1\u7684\u533b\u9986\uff0c\u60ac\u58f6\u6d4e\u4e16\u3002\u767d\u7d20\u8d1e\u5341\u5206\u8d5e\u540c\uff0c\u51b3\u5b9a\u5e2e\u8bb8\u4ed9\u5b8c\u6210\u8fd9\u4e2a\u5fc3\u613f\uff0c\u81ea\u5df1\u4e5f\u80fd\u79ef\u5fb7\u884c\u5584\u3002\u4e8e\u662f\u4ed6\u4eec\u7684\u836f\u94fa\u4fdd\u548c\u5802\u5f00\u4e1a\u4e86...",
                        screenWidth - 12, textFont, '|');
                textY = screenHeight - 9;
                break;
            case 4:
                dirty = false;
                dialogLines = wrapText("\u5929\u65e0\u5929\u9053\uff0c\u4eba\u65e0\u4eba\u5e38\u3002|\u4eba\u5996\u6b8a\u9014\uff0c\u771f\u7231\u96be\u5b58\u3002| \u76d7\u4ed9\u8349\uff0c  \u6f2b\u91d1\u5c71\u3002|\u51e0\u4eba\u77e5\u6211\u60c5\u610f\u91cd\uff0c\u610f\u96be\u6292\u3002| \u9752\u86c7\u5165\u4e16\uff0c\u77e5\u60c5\u51b7\u6696\u3002 |\u61f5\u61c2\u5fc3\u7ed3\uff0c\u5bfb\u68a6\u4e2d\u541b\u3002 | \u6d6e\u5c18\u4e16\uff0c\u8361\u6b32\u6d77\u3002 |\u4e0d\u5165\u7ea2\u5c18\u600e\u8131\u4fd7\uff0c\u60c5\u96be\u8bdb\u3002 |\u8bb8\u4ed9\u4e0e\u767d\u5a18\u5b50\u5386\u7ecf\u82e6\u96be\u6700\u7ec8\u53c8\u8d70\u5728\u4e00\u8d77\uff0c\u8fd9\u6bb5\u8def\u53c8\u80fd\u8d70\u591a\u957f\uff0c\u4e16\u95f4\u771f\u7231\u90fd\u5f97\u8ba9\u522b\u4eba\u6765\u5de6\u53f3\u5417\uff1f\u5f53\u4e8b\u4eba\u7684\u611f\u60c5\u4e0d\u5982\u522b\u4eba\u600e\u4e48\u770b\u5417\uff1f \u96be\u9053\u6211\u4eec\u5c31\u5e94\u8be5\u653e\u5f03\uff1f\u88ab\u547d\u8fd0\u6240\u5f81\u670d \uff0c\u8fd8\u662f\u4e0e\u547d\u8fd0\u6297\u4e89\u3002 \u5c0f\u9752\u51b3\u5b9a\u72ec\u5165\u7ea2\u5c18\uff0c\u4eb2\u8eab\u4f53\u4f1a\u4e00\u4e0b\u7231\u6068\u7f20\u7ef5\u3002\u62e5\u6709\u4e00\u6b21\u771f\u5fc3\u7684\u6cea\u3002|\u611f\u8c22\u60a8\u7684\u8d4f\u73a9\uff0c\u613f\u5929\u4e0b\u6709\u60c5\u4eba\u7ec8\u6210\u7737\u5c5e\u3002 ",
                        screenWidth - 12, textFont, '|');
                textY = screenHeight - 9;
                break;
            // An unknown id leaves dialogLines as it was, but still switches to screen -27.
            default:
                break;
        }
        currentScreen = -27;
    }

    // Loads the shared game resources and starts a new game (0), a saved game (1) or mode 2.
    private void enterGame(byte startMode) {
        if (_DD4 != _B_B._BB[4]) return;
        // Blank (as loadMap(int) does) until the start script shows its loading screen.
        currentScreen = -127;
        if (rightPadImage == null) {
            rightPadImage = loadImage("/rightpad.png");
        }
        fiveSkillMode = true;
        // The potion counts, the shop rows and the skill names read this same flag as isMale.
        isMale = fiveSkillMode;
        controlType = 1;
        slotTimers = new int[2];
        slotValues = new int[2];
        // The HP and MP potion counts (none at the start), under the names the field, the potion
        // seller and the bag screens use; potions restore and regenerate at rate 1.
        cellMarks = hpPotionCounts = itemCounts = slotTimers;
        mpPotionCounts = slotValues;
        gainRate = 1;
        // the potion seller's level (screen 92) is that rate; a potion costs 50 gold (screen 66)
        potionLevel = gainRate;
        potionPrice = unitPrice = 50;
        // These arrays are sized here, before initSlotOrder fills them, and must use the same
        // fiveSkillMode value.
        slotEnabled = new boolean[fiveSkillMode ? 5 : 6];
        skillTimers = new int[fiveSkillMode ? 5 : 6];
        hotkeys = new byte[fiveSkillMode ? 5 : 6];
        inventoryFlags = new byte[fiveSkillMode ? 5 : 6];
        initSlotOrder();
        menuTimer = 100;
        for (int i = 0; i < slotEnabled.length; i++) {
            slotEnabled[i] = true;
            skillTimers[i] = 16;
        }
        if (skillIcons == null) {
            // Images are loaded only when null, so the icon count fixed on the first start is
            // kept. In five-skill mode the paths are /jn0.png to /jn4.png, and otherwise /jnm0.png
            // to /jnm5.png.
            skillIcons = new Image[fiveSkillMode ? 5 : 6];
            for (int i = 0; i < skillIcons.length; i++) {
                skillIcons[i] = loadImage(new StringBuffer().append("/jn").append(fiveSkillMode ? "" : "m").append(i).append(".png").toString());
            }
        }
        if (bitmaps == null) {
            bitmaps = new Image[4];
            for (int i = 0; i < bitmaps.length; i++) {
                bitmaps[i] = loadImage(new StringBuffer().append("/f").append(i).append(".png").toString());
            }
        }
        textY = 40;
        frameIndex = 0;
        if (skullAnimation == null) {
            skullAnimation = new Animation();
            skullAnimation.load(new DataInputStream(getClass().getResourceAsStream("/kulou.dat")));
        }
        if (skullImage == null) {
            skullImage = loadImage("/kulou.png");
        }
        if (fontImage == null) {
            fontImage = loadImage("/gold.png");
        }
        if (backgroundImage2 == null) {
            backgroundImage2 = loadImage("/star.png");
        }
        if (thirtySixImage == null) {
            thirtySixImage = loadImage("/36.png");
        }
        if (hpImage == null) {
            hpImage = loadImage("/hp.png");
        }
        if (mpImage == null) {
            mpImage = loadImage("/mp.png");
        }
        if (backImage == null) {
            backImage = loadImage("/back.png");
        }
        if (frameImage == null) {
            frameImage = loadImage("/head.png");
        }
        if (numberImage == null) {
            numberImage = loadImage("/number.png");
        }
        if (number1Image == null) {
            number1Image = loadImage("/number1.png");
        }
        prepareGame();
        gameState = 5;
        cursorX = 0;
        cursorY = 0;
        // All 26 entries start as null. Indices 2 and 25 are dereferenced below, so the scripts
        // run before that point must fill them.
        stages = new Stage[26];
        loadLoadingImages();
        showBanner("");
        dialogActive = false;
        dialogLines = null;
        currentPack = new ResourcePack("/m.pak");
        loadSpriteData();
        currentPack.load();
        commonPack = new ResourcePack("/co");
        offsetX = 0;
        offsetY = 0;
        deckSlots = new byte[5];
        slotFlags = new byte[5];
        slotCounts = new byte[5];
        // Indices 0 to 5 are written just below, so bagSize must be at least 6.
        bagIds = new byte[bagSize];
        bagCounts = new byte[bagSize];
        bagDurability = new byte[bagSize];
        shopSlots = new byte[4];
        bagItems = new byte[bagSize];
        bagFlags = new byte[bagSize];
        bagLevels = new byte[bagSize];
        // The code names these arrays differently in different places; join the names before the
        // lines below fill the bag.
        shareItemArrays();
        bagIds[0] = 1;
        bagIds[1] = 21;
        bagIds[0] = 1;
        bagIds[1] = 21;
        bagIds[2] = 3;
        bagIds[3] = 4;
        bagCounts[3] = 24;
        bagDurability[3] = 8;
        bagIds[4] = 34;
        bagIds[5] = 34;
        if (player == null) {
            player = new Actor(0, 0);
            player.direction = 1;
            // actorCount is not reset in this method, so each start appends the player after
            // whatever actors are already counted.
            actors[actorCount++] = player;
            player.reset();
            player.action = 0;
        } else {
            actors[actorCount++] = player;
        }
        startScript(commonPack, "/var.s");
        for (int i = 0; i < startupSteps; i++) {
            updateScript();
        }
        if (startMode == 0) {
            stages[25].value = 0;
            startScript(commonPack, "/start1.s");
        } else if (startMode == 1) {
            readRecord();
            restoreRecord();
            stages[25].value = 1;
            // A saved map value of 3 gives the pack path "/3".
            String mapPath = new StringBuffer().append("/").append(stages[2].value).toString();
            showBanner("");
            // loadMap replaces currentPack, so the /0.s script that follows is read from the saved
            // map's pack.
            loadMap(mapPath);
            startScript(currentPack, "/0.s");
            startScene(sceneIndex());
        } else if (startMode == 2) {
            startScript(commonPack, "/zsstart.s");
            startScene(sceneIndex());
        }
        dirty = false;
    }

    private void releaseImages() {
        if (_DD2 != _B_B._BB[2]) return;
        // Only the actor slots that are counted get cleared. The static player object survives and
        // is added back by the next start or map load.
        for (int i = 0; i < actorCount; i++) {
            actors[i] = null;
        }
        if (digitImage != null) {
            digitImage = null;
        }
        if (iconSheet != null) {
            iconSheet = null;
        }
        if (boxImage != null) {
            boxImage = null;
        }
        if (panelBackground != null) {
            panelBackground = null;
        }
        if (menuImage != null) {
            menuImage = null;
        }
        if (buttonImage != null) {
            buttonImage = null;
        }
        if (titleImage2 != null) {
            titleImage2 = null;
        }
        if (scrollImage != null) {
            scrollImage = null;
        }
        if (portraitImage != null) {
            portraitImage = null;
        }
        if (itemImage != null) {
            itemImage = null;
        }
        if (effectImage != null) {
            effectImage = null;
        }
        if (tileBuffer != null) {
            tileBuffer = null;
        }
        if (tileImages != null) {
            tileImages = null;
        }
        if (bannerImage != null) {
            bannerImage = null;
        }
        if (bgImage != null) {
            bgImage = null;
        }
        if (tileBuffer != null) {
            tileBuffer = null;
        }
        actorCount = 0;
        if (frameImages != null) {
            frameImages = null;
        }
    }

    public void updateFrame() {
        if (_DD0 != _B_B._BB[0]) return;
    }

    public void loadMap(String path) {
        if (_DD0 != _B_B._BB[0]) return;
        // This releases images and effects before the pack is swapped, so nothing from the
        // previous map stays referenced.
        releaseImages();
        clearEffects();
        currentPack = new ResourcePack(path);
    }

    // Reads the map layout, its tile layers and its texts from the current map pack.
    public boolean loadMapData(String path, String imagePath) {
        if (_DD1 != _B_B._BB[1]) return false;
        offsetX = 0;
        offsetY = 0;
        textLoaded = true;
        // releaseImages sets actorCount to 0, so the player added below always lands in actors[0].
        releaseImages();
        clearEffects();
        // the map's actors are numbered from 1 again in spawn order (script commands 6 and G)
        actorIdCounter = 0;
        mapTimer = 0;
        frameIndex = 0;

        if (player == null) {
            player = new Actor(0, 0);
            player.direction = 1;
            actors[actorCount++] = player;
            player.reset();
            player.action = 0;
        } else {
            actors[actorCount++] = player;
        }
        readPos = 0;
        // This has to come after clearEffects, which sets mapImage to null.
        loadMapImage(imagePath);

        byte[] data = currentPack.getData(path);

        // The map record starts with four signed bytes: columns, rows, tile width and tile height.
        // A value above 127 reads as negative, and a zero tile width or height makes the division
        // below throw.
        mapCols = data[readPos++];
        mapRows = data[readPos++];
        tileWidth = data[readPos++];
        tileHeight = data[readPos++];

        tileFlags = new byte[mapCols][mapRows];
        byteTable = new byte[mapCols][mapRows];

        // Cells are stored row by row, y outer and x inner, as a flag byte then a table byte. Both
        // arrays are indexed [column][row], so a 20 x 15 map reads 600 bytes here.
        for (int y = 0; y < mapRows; y++) {
            for (int x = 0; x < mapCols; x++) {
                tileFlags[x][y] = data[readPos++];
                byteTable[x][y] = data[readPos++];
            }
        }

        /*
         * 加载地图上的文本
         */
        byte count = data[readPos++];
        itemNames = new String[count];
        itemIds = new int[count];

        for (int i = 0; i < count; i++) {
            // The id is two bytes, high byte first: 0x01, 0x2C gives 300. Only the low byte is
            // masked, so a high byte of 0x80 or more gives a negative id.
            int id = (data[readPos++] << 8) | (data[readPos++] & 0xFF);
            byte len = data[readPos++];
            itemIds[i] = id;
            // The bytes are decoded with the platform default encoding.
            itemNames[i] = new String(data, readPos, len);
            readPos += len;
        }
        Object o = null;
        this.mapName = imagePath;

        // A screen narrower than one tile keeps zero columns. Otherwise one extra column covers a
        // partly shown tile: 176 / 16 = 11 gives 12.
        if ((screenWidth / tileWidth) == 0) {
            visibleCols = screenWidth / tileWidth;
        } else {
            visibleCols = screenWidth / tileWidth + 1;
        }
        if ((screenHeight / tileHeight) == 0) {
            visibleRows = screenHeight / tileHeight;
        } else {
            visibleRows = screenHeight / tileHeight + 1;
        }

        if (bgImage2 == null) {
            // The buffer is sized on the assumption of 16-pixel tiles, plus one spare column and
            // row: 12 columns give 13 << 4 = 208 pixels. It is only created when null, so it keeps
            // its first size on later maps.
            bgImage2 = Image.createImage(((visibleCols + 1) << 4), ((visibleRows + 1) << 4));
        }
        if (overlayImage2 == null) {
            overlayImage2 = Image.createImage(((visibleCols + 1) << 4), tileHeight);
        }

        frontGraphics = bgImage2.getGraphics();
        backGraphics = overlayImage2.getGraphics();

        // This counts the tiles in the tileset image: a 128 x 64 image with 16-pixel tiles gives 8
        // * 4 = 32. mapImage must already have been loaded by loadMapImage above.
        tileTotal = (mapImage.getWidth() / tileWidth) * (mapImage.getHeight() / tileHeight);

        return true;
    }

    private void loadLoadingImages() {
        if (_DD5 != _B_B._BB[5]) return;
        loadingImages = new Image[1];
        for (int i = 0; i < loadingImages.length; ++i) {
            loadingImages[i] = loadImage(
                    new StringBuffer().append("/load").append(i).append(
                            ".png").toString());
        }
    }

    private void loadMap(int chapter) {
        if (_DD3 != _B_B._BB[3]) return;
        currentScreen = -127;
        releaseImages();

        clearEffects();

        loadLoadingImages();
        menuIndex = 0;
        gameState = 3;
        // Chapter 4 gives the pack path "/4".
        loadMap(new StringBuffer().append("/").append(chapter).toString());
        startScript(currentPack, "/0.s");
    }

    public void clearEffects() {
        if (_DD3 != _B_B._BB[3]) return;
        for (int i = 0; i < effectCount; i++) {
            effects[i] = null;
        }
        // mapImage is dropped here too, so any caller that needs a tileset has to load it again
        // afterwards.
        effectCount = 0;
        mapImage = null;
    }

    public void loadMapImage(String path) {
        if (_DD0 != _B_B._BB[0]) return;
        mapImage = null;
        mapImage = loadImage(path);
    }

    // Folds the number keys onto the matching direction and fire codes.
    public int mapKey(int key) {
        if (_DD2 != _B_B._BB[2]) return 0;
        int k = -1;
        int code;
        // The number keys fold onto the codes of the matching soft directions: 2, 4, 6 and 8
        // become -1, -3, -4 and -2. Key 5 and -6 both fold onto -5.
        switch (key) {
            case -7:
                code = -7;
                break;
            case -6:
            case -5:
            case Canvas.KEY_NUM5:
                code = -5;
                break;
            case -4:
            case Canvas.KEY_NUM6:
                code = -4;
                break;
            case -3:
            case Canvas.KEY_NUM4:
                code = -3;
                break;
            case -2:
            case Canvas.KEY_NUM8:
                code = -2;
                break;
            case -1:
            case Canvas.KEY_NUM2:
                code = -1;
                break;
            // The star and pound keys keep their own key values, 42 and 35.
            case Canvas.KEY_POUND:
                code = 35;
                break;
            case Canvas.KEY_STAR:
                code = 42;
                break;
            default:
                code = -1;
                break;
        }
        return code;
    }

    public void keyPressed(int key) {
        if (_DD3 != _B_B._BB[3]) return;
        // Key presses are dropped while dirty is set. Otherwise the latest key replaces any
        // earlier one that has not been handled yet.
        if (dirty) return;
        keyPending = true;
        lastKey = mapKeyCode(key);
    }

    // Sets the sizes the start-up relies on: the bag gets inventorySize slots, as the save record
    // keeps 36 entries per bag array, and /var.s is stepped once per script variable, since it
    // declares one variable per line.
    private void prepareGame() {
        bagSize = inventorySize;
        startupSteps = stages.length;
    }

    // A loaded game and mode 2 go straight to the script that was just loaded, so no story page
    // is due: the id lies outside 0..4, and startScene only leaves the calling screen.
    private int sceneIndex() {
        return -1;
    }

/**
 * Main game canvas. handleKey is a state machine over the static state field: each screen id reads
 * lastKey, usually through mapKey, and either moves to another screen or changes game data.
 */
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
    private final byte screenMode;
    /**
     * Number of experience-multiplier purchases, capped at 5 by state 116 and stored as one byte
     * in "cy3exp". The multiplier shown to the player is this value plus one, so 0..5 reads as
     * 1..6.
     */
    private static byte expMultiplierLevel;
    private final byte pauseMode;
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
    public final String appName;
    /**
     * The title screen (state 2) ignores keys until this reaches 115.
     */
    private static int menuTimer;
    public static final String[] textTable;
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
    public final byte boxStyle;
    public final byte zoneType;
    public final byte levelCap;
    private int[] slotOffsets;
    /**
     * Key flags. handleKey only sets them, mainly on the field screen (state 6) and on scrolling
     * text screens.
     */
    public boolean saveRequested;
    public boolean loadRequested;
    public boolean key2Pressed;
    public boolean helpRequested;
    public boolean rechargeRequested;
    public boolean key8Pressed;
    public boolean pauseRequested;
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
     * Compared with CheckTable.values[7] at the start of every handleKey call.
     */
    public static int checkValue = 37446;

    // Handles the pending key press according to the current screen state.
    public void handleKey() {
        // integrity check against the shared table
        if (checkValue != CheckTable.values[7]) {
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
                    setScriptState(3);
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
                if (mapKey(lastKey) == -5 && delay > 0) {
                    delay = 0;
                    setScriptState(3);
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
                        setScriptState(3);
                        startScript(currentPack, "/gm1.s");
                    } else if (dialogChoice == 2) {
                        startScene(3);
                    } else if (dialogChoice == 3) {
                        overlay = null;
                        cachedImages = null;
                        setScriptState(3);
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
                                    fillBagPage(bagScroll * 4);
                                    break;
                                }
                                // Any other item is discarded: all three slot values are cleared
                                // and the bag grid reopens.
                                bagItems[bagCursor] = 0;
                                bagAttributes[bagCursor] = 0;
                                bagGrades[bagCursor] = 0;
                                fillBagPage(bagScroll * 4);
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
                                        fillBagPage(bagScroll * 4);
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
                                        fillStoragePage(bagScroll * 4);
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
                                fillBagPage(bagScroll * 4);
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
                                // textY and target screen (44 or 3). returnState 2 brings the
                                // player back to the title.
                                dialogLines = wrapText(helpTexts[1], screenWidth - 10, textFont, '\n');
                                textY = 35;
                                returnState = 2;
                                currentScreen = 44;
                                break;
                            case 4:
                                titleImage = null;
                                dialogLines = wrapText(helpTexts[0], screenWidth - 10, textFont, '\n');
                                textY = 45;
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
                        blockedRight = true;
                        break;
                    case -3:
                    case 52:
                        blockedLeft = true;
                        break;
                    case -2:
                        downPressed = true;
                        break;
                    case -1:
                        upPressed = true;
                        break;
                    case 35:
                        menuRequested = true;
                        break;
                    case 42:
                        potionPressed = true;
                        break;
                    case 48:
                        saveRequested = true;
                        break;
                    case 49:
                        loadRequested = true;
                        break;
                    case 50:
                        key2Pressed = true;
                        upPressed = true;
                        break;
                    case 51:
                        helpRequested = true;
                        break;
                    case 55:
                        rechargeRequested = true;
                        break;
                    case 56:
                        key8Pressed = true;
                        downPressed = true;
                        break;
                    case 57:
                        pauseRequested = true;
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
                            showBanner("");
                            loadMap("/m2");
                            startScript(currentPack, "/0.s");
                            pageIndex = 0;
                            dialogState = null;
                        }
                    } else if (stages[2].value == 102 && mapKey(lastKey) == -7) {
                        showBanner("");
                        loadMap("/m3");
                        startScript(currentPack, "/0.s");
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
                    // the script that opened the dialogue (command 9) goes on
                    setScriptState(transitionTicks);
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
                                    setMusicTrack(mapMusicTrack());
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
                                textY = 45;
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
                            describeItem(equipped, cursor);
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
                        describeItem(bagItems, bagCursor);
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
                            describeItem(equipped, cursor);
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
                        describeItem(bagItems, bagCursor);
                        break;
                    case -2:
                        // Down: 0 goes to 2, 1 to 3, 2 and 3 to 4, and 4 to the bag list (5). In
                        // the bag list down does nothing.
                        if (cursor < 5) {
                            if (cursor != 0 && cursor != 1) {
                                if (cursor != 2 && cursor != 3) {
                                    cursor = 5;
                                    describeItem(bagItems, bagCursor);
                                    break;
                                }
                                cursor = 4;
                            } else {
                                cursor += 2;
                            }
                            describeItem(equipped, cursor);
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
                                describeItem(equipped, cursor);
                                break;
                            }
                            cursor = 5;
                            describeItem(bagItems, bagCursor);
                            break;
                        }
                        if (cursor == 5) {
                            cursor = 4;
                            describeItem(equipped, cursor);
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
                        describeItem(bagItems, bagCursor);
                        break;
                    case -3:
                        // Left stops at the row start, bagCursor / 4 * 4.
                        if (bagCursor > bagCursor / 4 * 4) {
                            bagCursor--;
                        }
                        describeItem(bagItems, bagCursor);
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
                            fillBagPage(bagScroll * 4);
                        }
                        describeItem(bagItems, bagCursor);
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
                            fillBagPage(bagScroll * 4);
                        }
                        describeItem(bagItems, bagCursor);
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
                            openNpcMenu((byte) 53);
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
                            // paint names the grid's cells activeBlock
                            activeBlock = visibleItems;
                            fillBagPage(0);
                            returnState = currentScreen;
                            menuIndex = 0;
                            if (pointerImage == null) {
                                pointerImage = loadImage("/selarr.png");
                            }
                            // the grid draws each item's icon
                            loadItemImages(bagItems);
                            currentScreen = 57;
                            describeItem(visibleItems, 0);
                            break;
                        }
                        if (currentScreen == 55) {
                            // Once attributePoints is positive, confirming loads map 57. Otherwise
                            // the action needs level 25 and 3000 gold, then sets attributePoints
                            // to 1 and charges the gold. Each outcome shows text on screen 98,
                            // which returns to returnState on any key.
                            // The learnt skill is cloudSkill, the flag openNpcMenu(55) reads.
                            if (player.cloudSkill > 0) {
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
                            player.cloudSkill = 1;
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
                            // paint names the grid's cells activeBlock
                            activeBlock = visibleItems;
                            fillBagPage(0);
                            returnState = currentScreen;
                            if (pointerImage == null) {
                                pointerImage = loadImage("/selarr.png");
                            }
                            loadItemImages(bagItems);
                            currentScreen = 67;
                            describeItem(visibleItems, 0);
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
                            // paint names the grid's cells activeBlock
                            activeBlock = visibleItems;
                            fillStoragePage(0);
                            returnState = currentScreen;
                            if (pointerImage == null) {
                                pointerImage = loadImage("/selarr.png");
                            }
                            loadItemImages(storageItems);
                            currentScreen = 69;
                            describeItem(storageItems, 0);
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
                        // the slots and the bag row draw each item's icon
                        loadItemImages(bagItems);
                        currentScreen = 81;
                        describeItem(forgeItems, 0);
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
                        } else {
                            mpPotionCounts[isMale ? 0 : 1] += buyCount;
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
                    if (player.gold >= buyCount * potionPrice && (currentScreen != 65 ? hpPotionCounts[isMale ? 0 : 1] : mpPotionCounts[isMale ? 0 : 1]) + buyCount < 99) {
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
                        describeItem(storageItems, bagCursor);
                        break;
                    case -3:
                        if (bagCursor > bagCursor / 4 * 4) {
                            bagCursor--;
                        }
                        describeItem(storageItems, bagCursor);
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
                            fillStoragePage(bagScroll * 4);
                        }
                        describeItem(storageItems, bagCursor);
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
                            fillStoragePage(bagScroll * 4);
                        }
                        describeItem(storageItems, bagCursor);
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
                            describeItem(forgeItems, cursor);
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
                        describeItem(bagItems, bagCursor);
                        break;
                    case -3:
                    case 52:
                        if (cursor < 2) {
                            cursor = 1 - cursor;
                            describeItem(forgeItems, cursor);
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
                        describeItem(bagItems, bagCursor);
                        break;
                    case -2:
                    case 56:
                        // Down from the forge slots jumps to the bag list (cursor 2) and keeps
                        // bagCursor.
                        if (cursor < 2) {
                            cursor = 2;
                            describeItem(bagItems, bagCursor);
                        }
                        break;
                    case -1:
                    case 50:
                        // Up acts only from the bag list, going to forge slot 1.
                        if (cursor < 2 || cursor != 2) {
                            break;
                        }
                        cursor = 1;
                        describeItem(forgeItems, cursor);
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
                            // the price shown and checked is the one of the current level
                            player.gold -= 10000 * potionLevel * potionLevel;
                            potionLevel++;
                            // potions heal (restoreHp) and regenerate at the potion level
                            gainRate = potionLevel;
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
                // run() names this flag dataLoaded: the next visit of 89 saves again
                dataLoaded = false;
                currentScreen = returnState;
                break;
            case 102:
                if (mapKey(lastKey) == -5) {
                    // First-run sound prompt: fire turns sound on and the raw key -7 turns it off.
                    // Both go through startIntro.
                    soundOn = 1;
                    soundPromptImage = null;
                    startIntro();
                    break;
                }
                if (lastKey == -7) {
                    soundOn = 0;
                    soundPromptImage = null;
                    startIntro();
                }
                break;
            case 103:
                if (mapKey(lastKey) == -5) {
                    // Toggles sound from the title. Turning it on plays track 0.
                    soundOn = 1 - soundOn;
                    if (soundOn == 1) {
                        setMusicTrack(0);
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
                    finishIntro();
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
                            // The experience gain reads expMultiplier.
                            expMultiplier = expMultiplierLevel;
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
                            // Exp is set to expForLevel of the current level before checkLevelUp
                            // runs. The text then shows expMultiplierLevel + 1 and the resulting
                            // level. The game is saved at once, and screen 117 returns to the
                            // field.
                            player.exp = expForLevel(player.level);
                            checkLevelUp(player.level);
                            textY = 10;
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
                        textY = 8;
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
                        textY = 10;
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
                                    // 8. itemNames is read with id - 1 for the confirmation text.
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
                            textY = 8;
                            dialogLines = wrapText(new StringBuffer()
                                    .append("\u4eb2\u7231\u7684\u7528\u6237\uff0c\u64cd\u4f5c\u5df2\u6210\u529f\u3002\u60a8\u53ef\u4ee5\u80cc\u5305\u67e5\u770b\u7269\u54c1\u3002\u60a8\u5df2\u83b7\u5f97+9\u5168\u5c5e\u6027\u7d2b\u88c5\u6b66\u5668\uff1a")
                                    .append(cardNames[weaponId - 1])
                                    .append("\u3002+9\u5168\u5c5e\u6027\u7d2b\u88c5\u9632\u5177\uff1a")
                                    .append(cardNames[armorId - 1]).toString(), screenWidth - 10, textFont, '\n');
                            currentScreen = 126;
                        }
                        break;
                    }
                    textY = 8;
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

/**
 * Key handlers only set the boolean flags. handleInput consumes at most one of them per call, in a
 * fixed priority order. Every guarded method silently does nothing when its guardKeyN differs from
 * GuardTable.guards[N], so these public static keys must not be changed.
 */
    public boolean attackPressed;
    public boolean confirmPressed;
    public boolean cancelPressed;
    private Screen controller;
    private byte menuState;
    private byte delay;
    private int menuY;
    private int[] cellMarks;
    private String dialogText;
    public String pendingText;
    public final byte columnCount;
    public int buttonWidth;
    public int buttonHeight;
    private Image barImage;
    private Image bgImage3;
    public static final String[] accessoryTypes;

    private void showPopup(int type) {
        if (guardKey0 != GuardTable.guards[0]) {
            return;
        }
        // Types -1 and 0 restart frameCounter and leave dialogText and menuState as they were.
        // Every other type keeps frameCounter running.
        if (type == -1) {
            frameCounter = 0;
            buttonWidth = smallFont.stringWidth("任务完成") + 10;
            buttonHeight = lineHeight + 8;
            currentScreen = 30;
        } else if (type == 0) {
            frameCounter = 0;
            buttonWidth = smallFont.stringWidth("任务失败") + 14;
            buttonHeight = lineHeight + 18;
            currentScreen = 13;
        } else if (type == 1) {
            buttonWidth = smallFont.stringWidth("金钱不足") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "金钱不足";
            menuState = 1;
            currentScreen = 26;
        } else if (type == 2) {
            buttonWidth = smallFont.stringWidth("等级不够") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "等级不够";
            menuState = 1;
            currentScreen = 27;
        } else if (type == 3) {
            buttonWidth = smallFont.stringWidth("背包已满") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "背包已满";
            menuState = 1;
            currentScreen = 28;
        } else if (type == 4) {
            buttonWidth = smallFont.stringWidth("正在保存数据") + 10;
            buttonHeight = lineHeight + 8;
            menuState = 0;
            dialogText = "正在保存数据";
            currentScreen = 29;
        } else if (type == 7) {
            // Types 7, 9 and 10 size the popup from itemsFullText, noChangeText and attrRaisedText, not from
            // dialogText. Those fields must be set, and non-null, before the call, because
            // Font.stringWidth rejects null.
            buttonWidth = smallFont.stringWidth(itemsFullText) + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "合成物品已满";
            menuState = 0;
            currentScreen = 35;
        } else if (type == 8) {
            buttonWidth = smallFont.stringWidth("合成物品不足") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "合成物品不足";
            menuState = 1;
            currentScreen = 32;
        } else if (type == 9) {
            buttonWidth = smallFont.stringWidth(noChangeText) + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "物品无变化";
            menuState = 0;
            currentScreen = 36;
        } else if (type == 10) {
            buttonWidth = smallFont.stringWidth(attrRaisedText) + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "物品属性提高";
            menuState = 2;
            currentScreen = 37;
        } else if (type == 11) {
            buttonWidth = smallFont.stringWidth("金钱不足") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "金钱不足";
            menuState = 1;
            currentScreen = 41;
        } else if (type == 12) {
            buttonWidth = smallFont.stringWidth("已具有此技能") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "已具有此技能";
            menuState = 0;
            currentScreen = 12;
        } else if (type == 13) {
            buttonWidth = smallFont.stringWidth("未具有前一等级技能") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "未具有前一等级技能";
            menuState = 1;
            currentScreen = 14;
        } else if (type == 14) {
            buttonWidth = smallFont.stringWidth("技能学习成功!") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "技能学习成功";
            menuState = 2;
            currentScreen = 7;
        } else if (type == 15) {
            buttonWidth = smallFont.stringWidth("购买成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "购买成功";
            menuState = 2;
            currentScreen = 68;
        } else if (type == 16) {
            buttonWidth = smallFont.stringWidth("出售成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "出售成功";
            menuState = 2;
            currentScreen = 18;
        } else if (type == 17) {
            buttonWidth = smallFont.stringWidth("宝石不能装备") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "宝石不能装备";
            menuState = 0;
            currentScreen = 45;
        } else if (type == 18) {
            buttonWidth = smallFont.stringWidth("存储成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "存储成功";
            menuState = 2;
            currentScreen = 71;
        } else if (type == 19) {
            buttonWidth = smallFont.stringWidth("银行空间已满") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "银行空间已满";
            menuState = 1;
            currentScreen = 70;
        } else if (type == 20) {
            buttonWidth = smallFont.stringWidth("支取成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "支取成功";
            menuState = 2;
            currentScreen = 72;
        } else if (type == 21) {
            buttonWidth = smallFont.stringWidth("背包已满") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "背包已满";
            menuState = 1;
            currentScreen = 73;
        } else if (type == 22) {
            buttonWidth = smallFont.stringWidth("清洗成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "清洗成功";
            menuState = 2;
            currentScreen = 76;
        } else if (type == 23) {
            buttonWidth = smallFont.stringWidth("金钱不足") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "金钱不足";
            menuState = 1;
            currentScreen = 75;
        } else if (type == 24) {
            buttonWidth = smallFont.stringWidth("物品不匹配") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "物品不匹配";
            menuState = 1;
            currentScreen = 79;
        } else if (type == 25) {
            buttonWidth = smallFont.stringWidth("等级不够") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "等级不够";
            menuState = 1;
            currentScreen = 78;
        } else if (type == 26) {
            buttonWidth = smallFont.stringWidth("背包已满") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "背包已满";
            menuState = 1;
            currentScreen = 80;
        } else if (type == 27) {
            buttonWidth = smallFont.stringWidth("物品不匹配") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "物品不匹配";
            menuState = 1;
            currentScreen = 33;
        } else if (type == 28) {
            buttonWidth = smallFont.stringWidth("物品等级已满") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "物品等级已满";
            menuState = 0;
            currentScreen = 34;
        } else if (type == 29) {
            buttonWidth = smallFont.stringWidth("已具有此属性") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "已具有此属性";
            menuState = 0;
            currentScreen = 31;
        } else if (type == 30) {
            buttonWidth = smallFont.stringWidth("设置成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "设置成功";
            menuState = 2;
            currentScreen = 4;
        } else if (type == 31) {
            buttonWidth = smallFont.stringWidth("保存成功") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "保存成功";
            menuState = 2;
            currentScreen = 96;
        } else if (type == 32) {
            buttonWidth = smallFont.stringWidth("金钱不足") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "金钱不足";
            menuState = 1;
            currentScreen = 98;
        } else if (type == 33) {
            buttonWidth = smallFont.stringWidth("等级不够") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "等级不够";
            menuState = 1;
            currentScreen = 99;
        } else if (type == 34) {
            buttonWidth = smallFont.stringWidth("请您先将装备卸下") + 10;
            buttonHeight = lineHeight + 8;
            dialogText = "请您先将装备卸下";
            menuState = 0;
            currentScreen = -4;
        }
        // This runs for every type, including values with no branch (such as 5, 6, or above 34).
        // For those, only delay changes and the current screen stays.
        delay = 50;
    }

    // Draws each digit by clipping one cell out of a strip of ten digit glyphs.
    public static void drawNumber(Graphics g, String str, Image img, int x, int y) {
        if (guardKey1 != GuardTable.guards[1]) {
            return;
        }
        int digit = 0;
        int height = img.getHeight();
        // The strip must be exactly ten cells of equal width. Any remainder of the width divided
        // by 10 is ignored.
        int width = img.getWidth() / 10;
        // The clip is left at the last cell on return, so callers that draw afterwards must reset
        // it themselves.
        for (int i = 0; i < str.length(); i++) {
            digit = str.charAt(i) - 48;
            g.setClip(x + (i * width), y, width, height);
            // The strip is drawn shifted so that glyph `digit` lands in cell i. For example, with
            // width 8, x 0, i 2 and digit 5, the clip covers 16..24 and the strip starts at
            // (2-5)*8 = -24, so glyph 5 (40..48 in the strip) shows at 16..24. A character outside
            // '0'..'9' gives a digit outside 0..9 and shows whatever falls in that cell, often
            // nothing.
            g.drawImage(img, x + ((i - digit) * width), y, 0);
        }
    }

    public void openSystemMenu() {
        if (guardKey6 != GuardTable.guards[6]) {
            return;
        }
        menuIndex = 0;
        // Entries are separated by '\n' and wrapped to screenWidth - 35, the same width
        // openNpcMenu uses.
        dialogLines = wrapText("返回游戏\n声音开关\n热键设置\n保存游戏\n游戏帮助\n返回主菜单\n", screenWidth - 35, textFont, '\n');
        currentScreen = 11;
        frameCounter = 0;
    }

    private void openNpcMenu(byte mode) {
        if (guardKey6 != GuardTable.guards[6]) {
            return;
        }
        switch (mode) {
            case 23:
                dialogLines = wrapText("购买装备\n出售物品\n", screenWidth - 35, textFont, '\n');
                // menuY leaves room for one line more than the entries, plus 10 pixels. For
                // example, with two entries, height 208 and lineHeight 16: 208 - 3*16 - 10 = 150.
                menuY = screenHeight - 3 * lineHeight - 10;
                break;
            case 53:
                dialogLines = wrapText("购买武器\n购买防具\n购买宝石\n", screenWidth - 35, textFont, '\n');
                menuY = screenHeight - 4 * lineHeight - 10;
                break;
            case 54:
                dialogLines = wrapText("购买生命药水\n升级药水能力\n", screenWidth - 35, textFont, '\n');
                menuY = screenHeight - 3 * lineHeight - 10;
                cursorImage4 = loadImage("/h2.png");
                pendingText = "塔莲娜：";
                break;
            case 55:
                // Both texts reserve the same three-line height for menuY.
                if (player.cloudSkill > 0) {
                    dialogLines = wrapText("前往瑶池\n", screenWidth - 35, textFont, '\n');
                } else {
                    dialogLines = wrapText("学习驾云之术\n需等级30;金钱3000", screenWidth - 35, textFont, '\n');
                }
                menuY = screenHeight - 3 * lineHeight - 10;
                break;
            case 56:
                pendingText = "奥姆：";
                dialogLines = wrapText("银行存储\n银行支取\n", screenWidth - 35, textFont, '\n');
                menuY = screenHeight - 3 * lineHeight - 10;
                break;
            case 58:
                menuY = screenHeight - 2 * lineHeight - 10;
                dialogLines = wrapText("技能学习\n", screenWidth - 35, textFont, '\n');
                pendingText = "路易斯：";
                break;
            case 61:
                dialogLines = wrapText("我要合成\n", screenWidth - 35, textFont, '\n');
                menuY = screenHeight - 2 * lineHeight - 10;
                pendingText = "凯琳：";
                break;
            // Modes 90 and 91 only swap the portrait. dialogLines, menuY and pendingText keep
            // whatever the previous mode left.
            case 90:
                cursorImage4 = loadImage("/h9.png");
                break;
            case 91:
                cursorImage4 = loadImage("/h8.png");
                break;
        }
        returnState = 6;
        menuIndex = 0;
        badgeImage = loadImage("/h0.png");
        // every NPC menu draws the selection pointer beside menuIndex's line
        if (pointerImage == null) {
            pointerImage = loadImage("/selarr.png");
        }
        // The mode value doubles as the screen id, so dialog modes must not collide with other
        // currentScreen values.
        currentScreen = mode;
    }

    public void openMenu() {
        if (guardKey3 != GuardTable.guards[3]) {
            return;
        }
        currentScreen = 16;
        menuIndex = 0;
        frameCounter = 0;
    }

    public void handleInput() {
        if (guardKey3 != GuardTable.guards[3]) {
            return;
        }
        // In gameState 4 every flag stays set until its own handler runs later or keyReleased
        // clears it.
        if (gameState == 4) {
            return;
        }
        // Held direction flags advance over successive calls. The first call turns to face
        // direction 1 in state 1. Once in state 1, the next call starts state 4. While in state 4
        // and still held, each call touches that side. Any other state drops the flag.
        if (upPressed) {
            if (player.action == 1) {
                player.setAction(4);
            } else if (player.direction != 1) {
                player.direction = 1;
                player.setAction(1);
            } else if (player.action == 4) {
                stepPlayer(1);
            } else {
                upPressed = false;
            }
        } else if (blockedRight) {
            // The sign of x is forced to match the horizontal direction before turning: positive
            // for 4, negative for 3.
            if (player.flip < 0) {
                player.flip = 1;
            }
            // This fires before the facing check, so an already-facing player in state 2 moves to
            // state 5 and touches in this same call.
            if (player.action == 2) {
                player.setAction(5);
            }
            if (player.direction != 4) {
                player.direction = 4;
                player.setAction(2);
            } else if (player.action == 5) {
                stepPlayer(4);
            } else {
                blockedRight = false;
            }
        } else if (blockedLeft) {
            if (player.flip > 0) {
                player.flip = -1;
            }
            if (player.action == 2) {
                player.setAction(5);
            }
            if (player.direction != 3) {
                player.direction = 3;
                player.setAction(2);
            } else if (player.action == 5) {
                stepPlayer(3);
            } else {
                blockedLeft = false;
            }
        } else if (downPressed) {
            if (player.action == 0) {
                player.setAction(3);
            } else if (player.direction != 2) {
                player.direction = 2;
                player.setAction(0);
            } else if (player.action == 3) {
                stepPlayer(2);
            } else {
                downPressed = false;
            }
        } else if (confirmPressed) {
            confirmPressed = false;
        } else if (loadRequested) {
            loadRequested = false;
            // Skill keys map to slots 1, 2, 0, 3 and 4 through isHotkeyBound/skillForHotkey. The slot
            // fires only if it is enabled and the player state is below 3. The flag is cleared
            // whether or not the skill fires.
            if (isHotkeyBound(1)) {
                int i = skillForHotkey(1);
                if (slotEnabled[i] && player.action < 3) {
                    useSkill(i);
                }
            }
        } else if (helpRequested) {
            helpRequested = false;
            if (isHotkeyBound(2)) {
                int i = skillForHotkey(2);
                if (slotEnabled[i] && player.action < 3) {
                    useSkill(i);
                }
            }
        } else if (firePressed) {
            // Each facing starts its own state (10, 9 or 11), but only from the matching idle
            // state 1, 0 or 2. Otherwise the press is dropped.
            switch (player.direction) {
                case 1:
                    if (player.action == 1) {
                        player.setAction(10);
                    }
                    break;
                case 2:
                    if (player.action == 0) {
                        player.setAction(9);
                    }
                    break;
                case 3:
                case 4:
                    if (player.action == 2) {
                        player.setAction(11);
                    }
                    break;
            }
            firePressed = false;
        } else if (potionPressed) {
            potionPressed = false;
            if (cellMarks[isMale ? 0 : 1] > 0) {
                if (player.hp < player.maxHp) {
                    // The count decremented depends on the static isMale flag.
                    int index = isMale ? 0 : 1;
                    cellMarks[index]--;
                    // Each potion restores a fixed 50 hp.
                    restoreHp(50);
                } else {
                    showBanner("生命值已满");
                }
            } else {
                showBanner("没有生命药水");
            }
        } else if (menuRequested) {
            menuRequested = false;
            int target = findNearestTarget();
            // A result of 0 or below keeps the previous focus.
            if (target > 0) {
                focusIndex = target;
            }
        } else if (saveRequested) {
            if (isHotkeyBound(0)) {
                int i = skillForHotkey(0);
                if (slotEnabled[i] && player.action < 3) {
                    useSkill(i);
                }
            }
            saveRequested = false;
        } else if (rechargeRequested) {
            if (isHotkeyBound(3)) {
                int i = skillForHotkey(3);
                if (slotEnabled[i] && player.action < 3) {
                    useSkill(i);
                }
            }
            rechargeRequested = false;
        } else if (cancelPressed) {
            cancelPressed = false;
        } else if (pauseRequested) {
            if (isHotkeyBound(4)) {
                int i = skillForHotkey(4);
                if (slotEnabled[i] && player.action < 3) {
                    useSkill(i);
                }
            }
            pauseRequested = false;
        } else if (player.actionFinished) {
            // When randomInt(3) is below 2 and the finished state was 9..11, a follow-up state
            // (16, 15 or 17) runs. Otherwise the player returns to the idle state for the current
            // facing. attackFinished is cleared either way.
            if (randomInt(3) < 2 && player.action > 8 && player.action < 12) {
                switch (player.direction) {
                    case 1:
                        player.setAction(16);
                        break;
                    case 2:
                        player.setAction(15);
                        break;
                    case 3:
                    case 4:
                        player.setAction(17);
                        break;
                }
            } else {
                switch (player.direction) {
                    case 1:
                        player.setAction(1);
                        break;
                    case 2:
                        player.setAction(0);
                        break;
                    case 3:
                    case 4:
                        player.setAction(2);
                        break;
                }
            }
            player.actionFinished = false;
        }
    }

    protected void keyReleased(int keyCode) {
        if (guardKey2 != GuardTable.guards[2]) {
            return;
        }
        // Any key release clears every held flag, whatever the keyCode. Flags for one-shot actions
        // (save, load, help, recharge, pause, confirm, cancel) are not cleared here. handleInput
        // clears them once it acts on them.
        keyPending = false;
        firePressed = false;
        attackPressed = false;
        menuRequested = false;
        potionPressed = false;
        blockedRight = false;
        blockedLeft = false;
        downPressed = false;
        upPressed = false;
    }

/**
 * Game canvas that also runs as a Runnable. Most game state sits in static fields, so every
 * instance and caller shares the same player, stages and screen state.
 */

    public static int counter;
    private final byte tileSizeBase;
    private final byte barThickness;
    public static byte castPhase;
    private long boostStart;
    private Image iconImage2;
    public int mapCols;
    public int mapRows;
    public final byte gapSize;

    // Compared with GuardTable.keys at the start of each method

    private void moveActor(Actor actor) {
        if (guardKey1 != GuardTable.keys[1]) {
            return;
        }
        // patrolDir 0 means the actor stands still. Values 1 and -1 patrol along x, and 2 and -2
        // patrol along y.
        if (actor.patrolDir == 0) {
            return;
        }

        if (actor.patrolDir == 1) {
            // The actor moves between minX and minX + rangeX. On the frame it reaches a bound it
            // only reverses direction and doesn't move.
            if (actor.posX < actor.minX + actor.rangeX) {
                // Facing 4 is used while moving toward +x and facing 3 toward -x. Facing 2 and 1
                // play the same roles on the y axis.
                actor.direction = 4;
                updateChase(actor, actor.speed);
            } else {
                actor.patrolDir = -1;
            }
        } else if (actor.patrolDir == -1) {
            if (actor.posX > actor.minX) {
                actor.direction = 3;
                updateChase(actor, actor.speed);
            } else {
                actor.patrolDir = 1;
            }
        } else if (actor.patrolDir == 2) {
            if (actor.posY < actor.minY + actor.rangeY) {
                actor.direction = 2;
                updateChase(actor, actor.speed);
            } else {
                actor.patrolDir = -2;
            }
        } else if (actor.patrolDir == -2) {
            if (actor.posY > actor.minY) {
                actor.direction = 1;
                updateChase(actor, actor.speed);
            } else {
                actor.patrolDir = 2;
            }
        }
    }

    public void updateActor(Actor actor) {
        if (guardKey3 != GuardTable.keys[3]) {
            return;
        }
        int dir;
        if (!actor.dead && actor.visible) {
            switch (actor.kind) {
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                    // actionFinished is consumed once per finished action. For kinds 21 to 26 it is
                    // cleared after handling; for kinds 27 to 29 it is cleared first.
                    if (actor.actionFinished) {
                        if (actor.action >= 6 && actor.action <= 8) {
                            setIdleFrame(actor);
                            if (player.hasAura) {
                                pushSprite(actor, -1);
                            }

                        } else if (actor.action >= 9 && actor.action <= 11) {
                            // The actor only fires when randomInt(4) returns 1; on any other roll
                            // it returns to idle.
                            if (randomInt(4) == 1) {
                                // Kind 25 fires in its current facing without turning toward the
                                // player.
                                if (actor.kind == 25) {
                                    attack(actor);
                                } else {
                                    dir = 0;
                                    // The actor turns to face the player: player facing 1 gives 2,
                                    // 2 gives 1, 3 gives 4 with dirX 1, and 4 gives 3 with dirX
                                    // -1. An unmatched facing passes 0 to setFacing.
                                    switch (player.direction) {
                                        case 1:
                                            dir = 2;
                                            break;
                                        case 2:
                                            dir = 1;
                                            break;
                                        case 3:
                                            dir = 4;
                                            actor.flip = 1;
                                            break;
                                        case 4:
                                            dir = 3;
                                            actor.flip = -1;
                                            break;
                                    }
                                    actor.setDir(dir);
                                    attack(actor);

                                }
                            } else {
                                setIdleFrame(actor);
                            }

                        } else if (actor.action >= 12 && actor.action <= 14) {
                            // The actor's defeat anim range leaves it inactive with its timer
                            // cleared and targetX back at startX.
                            actor.visible = false;
                            actor.timer = 0;
                            actor.targetX = actor.startX;
                            // On stage 8, each guardian is identified by stages[2] together with
                            // actor.index, and its flag in stages[11] to stages[19] is set once.
                            // This means one guardian can't count twice toward the nine in
                            // triggerStageEvent(1).
                            if (stages[0].value == 8 && actor.kind == 24) {
                                if (stages[2].value == 22) {
                                    if (stages[11].value == 0 && actor.index == 1) {
                                        stages[11].value = 1;
                                        triggerStageEvent(1);
                                    } else if (stages[12].value == 0 && actor.index == 2) {
                                        stages[12].value = 1;
                                        triggerStageEvent(1);
                                    } else if (stages[13].value == 0 && actor.index == 3) {
                                        stages[13].value = (1);
                                        triggerStageEvent(1);
                                    }
                                } else if (stages[2].value == 23) {
                                    if (stages[14].value == 0 && actor.index == 1) {
                                        stages[14].value = 1;
                                        triggerStageEvent(1);
                                    }

                                } else if (stages[2].value == 24) {
                                    if (stages[15].value == 0 && actor.index == 1) {
                                        stages[15].value = 1;
                                        triggerStageEvent(1);
                                    }
                                } else if (stages[2].value == 25) {
                                    if (stages[16].value == 0 && actor.index == 1) {
                                        stages[16].value = 1;
                                        triggerStageEvent(1);
                                    }
                                } else if (stages[2].value == 26) {
                                    if (stages[17].value == 0 && actor.index == 1) {
                                        stages[17].value = 1;
                                        triggerStageEvent(1);
                                    }

                                    if (stages[18].value == 0 && actor.index == 2) {
                                        stages[18].value = 1;
                                        triggerStageEvent(1);
                                    }

                                } else if (stages[2].value == 27) {
                                    // Unlike the other maps, map 27 ignores actor.index, so any
                                    // kind-24 actor there can set stages[19].
                                    if (stages[19].value == 0) {
                                        stages[19].value = 1;
                                        triggerStageEvent(1);
                                    }
                                }

                            } else if (stages[0].value == 13 && actor.kind == 22) {
                                triggerStageEvent(2);
                            } else if (stages[0].value == 16 && actor.kind == 23) {
                                triggerStageEvent(3);
                            } else if (stages[0].value == 22 && actor.kind == 23 && stages[1].value == 17) {
                                // On stage 22 the item event fires only on some defeats, when
                                // randomInt(2) returns 1.
                                if (randomInt(2) == 1) {
                                    triggerStageEvent(4);
                                }
                            } else if (stages[0].value == 26 && actor.kind == 26) {
                                triggerStageEvent(5);
                            } else if (stages[0].value == 28 && actor.kind == 26) {
                                triggerStageEvent(6);
                            } else if (stages[0].value == 37 && actor.kind == 21) {
                                triggerStageEvent(7);
                            } else if (stages[0].value == 50 && actor.kind == 21) {
                                triggerStageEvent(10);
                            } else if (stages[0].value == 53 && actor.kind == 26) {
                                if (randomInt(2) == 1) {
                                    triggerStageEvent(11);
                                }
                            } else if (stages[0].value == 60 && actor.kind == 25) {
                                triggerStageEvent(12);
                            }
                            // A negative effectId means no drop. Otherwise spawnEffect runs only
                            // when randomInt(10) returns 1.
                            if (actor.effectId >= 0 && randomInt(10) == 1) {
                                spawnEffect(actor.effectId, actor);
                            }

                        }
                        actor.actionFinished = false;
                    }
                    break;
                case 28:
                    if (actor.actionFinished) {
                        actor.actionFinished = false;
                        if (actor.action >= 6 && actor.action <= 8) {
                            actor.setAction(0);
                            spawnEffect(102, actor);

                        } else if (actor.action >= 12 && actor.action <= 14) {
                            if (stages[0].value == 62) {
                                triggerStageEvent(13);
                            }
                        }

                    }
                    break;
                case 29:
                    if (actor.actionFinished) {
                        actor.actionFinished = false;
                        if (actor.action >= 18 && actor.action <= 20) {
                            // skillLevel steps a group-2 kind-29 actor through a script: 0 goes to
                            // 1, 6 goes to 7, and 7 goes to 8. Each step moves the actor to a
                            // fixed tile or next to the player.
                            if (actor.group == 2) {

                                if (actor.skillLevel == 0) {
                                    actor.posX = tileWidth * 10;
                                    actor.posY = tileHeight * 2;
                                    // The anim check keeps a step from running again once its
                                    // animation is set.
                                    if (actor.action != 21) {
                                        actor.direction = 2;
                                        actor.setAction(21);
                                        actor.flip = 1;
                                        actor.skillLevel = 1;
                                    }
                                } else if (actor.skillLevel == 6) {
                                    actor.posX = player.posX - 20;
                                    actor.posY = player.posY - 15;
                                    if (actor.action != 23) {
                                        actor.direction = 4;
                                        actor.setAction(23);
                                        actor.velY = 0;
                                        actor.flip = 1;
                                        actor.skillLevel = 7;
                                    }
                                } else if (actor.skillLevel == 7) {
                                    actor.posX = tileWidth * 10;
                                    actor.posY = tileHeight * 2;
                                    if (actor.action != 21) {
                                        actor.direction = 2;
                                        actor.setAction(21);
                                        actor.flip = 1;
                                        actor.velX = 0;
                                        actor.skillLevel = 8;
                                    }
                                }
                            }
                        } else if (actor.action == 21) {
                            actor.setAction(0);
                        }
                        if (actor.action == 15) {
                            actor.setAction(0);
                            // skillLevel picks which effect this cast spawns: levels 1 to 5 give
                            // 103 to 107, and level 8 gives 108. Any other level casts nothing.
                            if (actor.skillLevel == 1) {
                                spawnEffect(103, actor);
                            } else if (actor.skillLevel == 2) {
                                spawnEffect(104, actor);
                            } else if (actor.skillLevel == 3) {
                                spawnEffect(105, actor);
                            } else if (actor.skillLevel == 4) {
                                spawnEffect(106, actor);
                            } else if (actor.skillLevel == 5) {
                                spawnEffect(107, actor);
                            } else if (actor.skillLevel == 8) {
                                spawnEffect(108, actor);
                            }
                        }
                        if (actor.action >= 6 && actor.action <= 8) {
                            setIdleFrame(actor);
                        } else if (actor.action >= 9 && actor.action <= 11) {
                            // Kind 29 fires when randomInt(4) is even, unlike the single-value
                            // roll used for kinds 21 to 26.
                            if (randomInt(4) % 2 == 0) {
                                dir = 0;
                                switch (player.direction) {
                                    case 1:
                                        dir = 2;
                                        break;
                                    case 2:
                                        dir = 1;
                                        break;
                                    case 3:
                                        dir = 4;
                                        actor.flip = 1;
                                        break;
                                    case 4:
                                        dir = 3;
                                        actor.flip = -1;
                                        break;

                                }
                                actor.setDir(dir);
                                attack(actor);
                            } else {
                                setIdleFrame(actor);
                            }

                        } else if (actor.action >= 12 && actor.action <= 14) {
                            if (stages[0].value == 70) {
                                triggerStageEvent(14);
                            }
                        }

                    }
                    break;

                case 27:
                    if (actor.actionFinished) {
                        actor.actionFinished = false;
                        if (actor.action >= 6 && actor.action <= 8) {
                            actor.setAction(4);
                            spawnEffect(101, actor);
                        } else if (actor.action == 22) {
                            actor.setAction(9);
                        } else if (actor.action == 9) {
                            // anim 9 loops until counter reaches 3. Resetting counter to 1 rather
                            // than 0 makes every later loop take two passes instead of three.
                            actor.counter++;
                            if (actor.counter == 3) {
                                actor.setAction(0);
                                actor.counter = 1;
                            }
                        } else if (actor.action == 16) {
                            actor.setAction(12);
                        } else if (actor.action == 19) {
                            if (stages[0].value == 44) {
                                triggerStageEvent(9);
                            }
                        }
                    }
                    break;
            }

        }
    }

    private void updatePlayerActionFrame() {
        if (guardKey7 != GuardTable.keys[7]) {
            return;
        }
        // Frame 7 of anims 12 to 14 sets phase to 1. anim 31 past frame 6 resets frameCounter and
        // switches to screen 13.
        if (player.action >= 12 && player.action <= 14 && player.frame == 7) {
            castPhase = 1;
        } else if (player.action == 31 && player.frame > 6) {
            frameCounter = 0;
            currentScreen = 13;
        } else if (player.action == 10 && (player.frame > 7 && player.frame < 18 || player.frame > 20) && !player.actionFinished) {
            // dirX 1 maps to facing 3 and anything else to facing 4. The same pick is passed to
            // every call below.
            player.direction = (player.flip == 1) ? (byte) 3 : (byte) 4;
            if (canMove(player) == true) {
                // The map scrolls only when the edge in that direction is visible and scrollMap
                // succeeds. Otherwise the player's hitbox is set over the full screen.
                if (isPastCentre((player.flip == 1) ? 3 : 4) == true) {
                    if (scrollMap((player.flip == 1) ? 3 : 4, 2) == true) {
                        player.shift((player.flip == 1) ? 3 : 4, 3);

                    } else {

                        player.moveWithin((player.flip == 1) ? 3 : 4, 0, 0, screenWidth, screenHeight, 2, 3);
                    }
                } else {
                    player.moveWithin((player.flip == 1) ? 3 : 4, 0, 0, screenWidth, screenHeight, 2, 3);
                }
            }
        } else if (player.action == 14 && player.frame > 0 && player.frame < 6 && !player.actionFinished) {
        } else if (player.action == 16) {
            if (player.frame == 4) {
            }
        } else if (player.action >= 18 && player.action <= 20 && player.frame > 6 && player.frame < 8) {
            // Touch checks run for anims 18 to 20 only on frame 7, and for anims 24 to 26 on
            // frames below 10.
            stepPlayer((int) player.direction);
        } else if (player.action >= 24 && player.action <= 26 && player.frame < 10) {
            stepPlayer((int) player.direction);
        }
    }

    private void useSkill(int skillId) {
        if (guardKey6 != GuardTable.keys[6]) {
            return;
        }

        // 检查技能是否已学习
        if (player.skillLevel < inventoryFlags[skillId]) {
            showBanner("尚未学习此技能");
            return;
        }

        // 检查当前状态是否允许施放（如需要锁定目标却没锁）
        int range = findNearestTarget();
        if (focusIndex <= 0 && range > 0) {
            if (inventoryFlags[skillId] == 2) {
                showBanner("请按#号键锁定目标");
                return;
            }
        }
        // Type 2 skills need a locked target (focusIndex above 0). A negative focusIndex shows the
        // no-target message instead of the lock prompt.
        if (inventoryFlags[skillId] == 2 && focusIndex <= 0) {
            showBanner(focusIndex < 0 ? "视野内没有目标" : "请按#号键锁定目标");
            return;
        }

        int animIdx = 0; // 默认动画索引

        // 根据技能类型设置动画
        if (inventoryFlags[skillId] != 2) {
            switch (player.direction) {
                case 1:
                    animIdx = 16;
                    break;
                case 2:
                    animIdx = 15;
                    break;
                case 3:
                    animIdx = 17;
                    player.flip = -1;
                    break;
                case 4:
                    animIdx = 17;
                    player.flip = 1;
                    break;
            }
        } else {
            switch (player.direction) {
                case 1:
                    animIdx = 13;
                    break;
                case 2:
                    animIdx = 12;
                    break;
                case 3:
                    animIdx = 14;
                    player.flip = -1;
                    break;
                case 4:
                    animIdx = 14;
                    player.flip = 1;
                    break;
            }
        }

        // 检查等级和魔力
        if (player.skillLevel >= inventoryFlags[skillId]) {
            // Mana cost is the skill's inventoryFlags value times 3 plus 5. For example, a value
            // of 2 costs 11 mana and a value of 5 costs 20. Line 523 subtracts the same amount, so
            // both expressions must change together.
            if (player.mp >= inventoryFlags[skillId] * 3 + 5) {

                // 根据不同技能ID设置攻击动画和状态
                if (inventoryFlags[skillId] == 1) {
                    switch (player.direction) {
                        case 1:
                            animIdx = 19;
                            break;
                        case 2:
                            animIdx = 18;
                            break;
                        case 3:
                            animIdx = 20;
                            player.flip = -1;
                            break;
                        case 4:
                            animIdx = 20;
                            player.flip = 1;
                            break;
                    }
                } else if (inventoryFlags[skillId] == 3) {
                    switch (player.direction) {
                        case 1:
                            animIdx = 22;
                            break;
                        case 2:
                            animIdx = 21;
                            break;
                        case 3:
                            animIdx = 23;
                            player.flip = -1;
                            break;
                        case 4:
                            animIdx = 23;
                            player.flip = 1;
                            break;
                    }
                } else if (inventoryFlags[skillId] == 4) {
                    // The boost can't stack. While mode is 1, casting again shows a message,
                    // spends no mana and leaves bonusAttack unchanged.
                    if (player.mode == 1) {
                        showBanner("已具神妖状态");
                        return;
                    }
                    player.bonusAttack += 5;
                    player.mode = 1;
                    // boostStart records when the boost began, so elapsed time can be measured
                    // from it.
                    boostStart = System.currentTimeMillis();
                } else if (inventoryFlags[skillId] == 5) {
                    switch (player.direction) {
                        case 1:
                            animIdx = 25;
                            break;
                        case 2:
                            animIdx = 24;
                            break;
                        case 3:
                            animIdx = 26;
                            player.flip = -1;
                            break;
                        case 4:
                            animIdx = 26;
                            player.flip = 1;
                            break;
                    }
                }

                // 应用动画和消耗魔力
                player.setAction(animIdx);
                player.mp -= (inventoryFlags[skillId] * 3 + 5);

            } else {
                showBanner("魔法不足");
            }
        } else {
            showBanner("尚未学习此技能");
        }
    }

    private boolean isHotkeyBound(int key) {
        if (guardKey0 != GuardTable.keys[0]) {
            return false;
        }
        // Returns on the first matching slot, so duplicate keys in hotkeys don't change
        // the result.
        for (int i = 0; i < hotkeys.length; i++) {
            if (hotkeys[i] == key) {
                return true;
            }
        }
        return false;
    }

    private int skillForHotkey(int key) {
        // If the guard doesn't match, this returns 0, a valid slot index, rather than the -1 used
        // for not found.
        if (guardKey1 != GuardTable.keys[1]) {
            return 0;
        }
        for (int i = 0; i < hotkeys.length; i++) {
            if (hotkeys[i] == key) {
                return i;
            }
        }
        // -1 means the key is in no slot, and it also results when hotkeys is empty.
        return -1;
    }

    private void triggerStageEvent(int eventId) {
        if (guardKey6 != GuardTable.keys[6]) {
            return;
        }
        switch (eventId) {
            case 1:
                // stages[7] counts guardian kills toward 9. The progress text appears only below
                // 9, so the ninth kill goes straight to completion.
                stages[7].value++;
                if (stages[7].value < 9) {
                    showBanner("消灭守兽" + stages[7].value + "/9");
                }
                if (stages[7].value == 9) {
                    stages[6].value++;
                    // Clearing the per-guardian flags stages[11] to stages[19] lets each guardian
                    // count again on a later pass. stages[11] doubles as the counter for events 2
                    // to 11, so this also resets that counter.
                    stages[11].value = stages[12].value = stages[13].value = stages[14].value = stages[15].value
                            = stages[16].value = stages[17].value = stages[18].value = stages[19].value = 0;
                    // Completing an event loads a script through currentPack. Event 10 loads
                    // /m1.s and every other event loads /m0.s.
                    startScript(currentPack, "/m0.s");
                }
                break;

            case 2:
                // Events 2 to 11 share stages[11] as their kill or item counter. Each resets it to
                // 0 on reaching its target, so the next task starts from zero.
                stages[11].value++;
                if (stages[11].value < 5) {
                    showBanner("消灭吸血虫" + stages[11].value + "/5");
                }
                if (stages[11].value == 5) {
                    startScript(currentPack, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 3:
                stages[11].value++;
                if (stages[11].value < 2) {
                    showBanner("打倒强盗" + stages[11].value + "/2");
                }
                if (stages[11].value == 2) {
                    startScript(currentPack, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 4:
                stages[11].value++;
                if (stages[11].value < 6) {
                    showBanner("获得任务物品水银粉" + stages[11].value + "/6");
                }
                if (stages[11].value == 6) {
                    startScript(currentPack, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 5:
                stages[11].value++;
                if (stages[11].value < 1) {
                    showBanner("" + stages[11].value + "/1");
                }
                if (stages[11].value == 1) {
                    startScript(currentPack, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 6:
                stages[11].value++;
                if (stages[11].value < 2) {
                    showBanner("打败仇人" + stages[11].value + "/2");
                }
                if (stages[11].value == 2) {
                    startScript(currentPack, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 7:
                stages[11].value++;
                if (stages[11].value < 2) {
                    showBanner("打败武僧" + stages[11].value + "/2");
                }
                if (stages[11].value == 2) {
                    startScript(currentPack, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 8:
                stages[11].value++;
                if (stages[11].value < 6) {
                    showBanner("获得山豆根" + stages[11].value + "/6");
                }
                if (stages[11].value == 6) {
                    startScript(currentPack, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            // Events 9 and 12 to 14 keep no counter and load the script on every call.
            case 9:
                startScript(currentPack, "/m0.s");
                break;

            case 10:
                stages[11].value++;
                if (stages[11].value < 15) {
                    showBanner("击败武僧" + stages[11].value + "/15");
                }
                if (stages[11].value == 15) {
                    startScript(currentPack, "/m1.s");
                    stages[11].value = 0;
                }
                break;

            case 11:
                stages[11].value++;
                if (stages[11].value < 5) {
                    showBanner("获得色砾精石" + stages[11].value + "/5");
                }
                if (stages[11].value == 5) {
                    startScript(currentPack, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 12:
            case 13:
            case 14:
                startScript(currentPack, "/m0.s");
                break;
        }
    }




	private boolean blocked;
	private boolean attackPending;
	private int pauseTimer;
	private byte soundName, columnCount2;


	public final byte aiMode;
	public final byte alertFlag;
	public final byte attackRange;
	public final byte rowCount;
	public final byte modeD;

	public boolean animating;

	/**
	 * Each guard key must equal the GuardTable.table entry with the same index, or the method that
	 * checks it returns without doing anything.
	 */

	/**
	 * Per-tick AI for one actor. Dead, inactive or zero-hp actors are skipped, and so is
	 * everything while the HUD is hidden. Kinds 27, 28 and 29 run their own scripts; every other
	 * kind uses aiState 0, 1 or 2.
	 */
	private void updateAi(Actor actor) {
		// If this key differs from table entry 7, every actor's AI stops without any error.
		if (guardKey7 != GuardTable.table[7]) return;
		if (actor.dead || !actor.visible || actor.hp < 1 || !hudVisible) return;
		int speed = 2;

		// kind 27: timed attack pattern with a faster second phase below a quarter of its health
		if (actor.kind == 27) {
			if (actor.phase == 1) {
				// This is checked before the timer advances. Integer division applies: maxHp 10
				// gives 10 / 4 = 2, so phase 2 starts only at hp 1. Resetting the timer makes
				// phase 2 begin its own timeline at tick 0.
				if (actor.hp < actor.maxHp / 4) { actor.phase = 2; actor.timer = 0; return; }
				actor.timer++;
				// Phase 1 attacks on ticks 30, 60 … 180, then poses on ticks 210–349. From 350 on
				// it falls through to the patrol, and above 370 it restarts. Ticks with nothing to
				// do also fall through to the patrol.
				if (actor.timer < 210) {
					if (actor.timer % 30 == 0) { attack(actor); return; }
				} else if (actor.timer < 300) {
					// Action 16 is accepted as well as 12, so setAction is not called again while
					// the actor is already on 16.
					if (actor.action != 12 && actor.action != 16) actor.setAction(12);
					return;
				} else if (actor.timer < 350) {
					if (actor.action != 22 && actor.action != 9) actor.setAction(22);
					return;
				} else if (actor.timer > 370) { actor.timer = 0; actor.cycle = 0x01; }
			} else if (actor.phase == 2) {
				actor.timer++;
				// Phase 2 attacks on ticks 10, 20 … 70, seven attacks in all, before its longer
				// pose sequence.
				if (actor.timer < 71) {
					if (actor.timer % 10 == 0) { attack(actor); return; }
				} else if (actor.timer < 130) {
					if (actor.action != 9) { actor.setAction(9); return; }
				} else if (actor.timer < 190) {
					if (actor.action != 12 && actor.action != 16) actor.setAction(12);
					return;
				} else if (actor.timer < 240) {
					if (actor.action != 22 && actor.action != 9) actor.setAction(22);
					return;
				} else if (actor.timer > 300) { actor.timer = 0; actor.cycle = 0x01; }
			}
			// Frames 6 and above are attack or pose frames, so the patrol waits until they are
			// done.
			if (actor.action >= 6) return;
			// A mode advances once the pre-incremented counter passes its threshold. The cycle is
			// idle, left, right, then a shorter left and right.
			switch (actor.mode) {
				case 0:
					setIdleFrame(actor);
					if (++actor.counter > 40) setState(actor, 1);
					break;
				case 1:
					actor.setDir(3); updateChase(actor, speed);
					if (++actor.counter > 60) setState(actor, 2);
					break;
				case 2:
					actor.setDir(4); updateChase(actor, speed);
					if (++actor.counter > 60) setState(actor, 3);
					break;
				case 3:
					actor.setDir(3); updateChase(actor, speed);
					if (++actor.counter > 0x0F) setState(actor, 4);
					break;
				case 4:
					actor.setDir(4); updateChase(actor, speed);
					if (++actor.counter > 0x0F) setState(actor, 0);
					break;
			}
			return;
		}

		// kind 28: repeated attacks followed by a short pose facing its direction
		if (actor.kind == 28) {
			actor.timer++;
			// Attacks fall on ticks 20, 40 … 200, and ticks 212–219 hold a facing pose. On tick
			// 220 the reset branch below fires immediately.
			if (actor.timer < 212) {
				if (actor.timer % 20 == 0) { attack(actor); return; }
			} else if (actor.timer < 220) {
				if (actor.action != 15 && actor.action != 16 && actor.action != 17) {
					int bm = 0;
					switch (actor.direction) {
						case 1: actor.flip = 1; bm = 0x10; break;
						case 2: actor.flip = 1; bm = 0x0F; break;
						case 3: bm = 0x11; actor.flip = -1; break;
						case 4: bm = 0x11; actor.flip = 1; break;
					}
					if (actor.action != bm) actor.setAction(bm);
				}
				return;
			} else if (actor.timer < 0xFA) {
				actor.timer = 0; actor.cycle = 0x01;
			}

			if (actor.action >= 6) return;
			switch (actor.mode) {
				case 0:
					setIdleFrame(actor);
					if (++actor.counter > 40) setState(actor, 1);
					break;
				case 1:
					actor.setDir(3); updateChase(actor, speed);
					if (++actor.counter > 60) setState(actor, 2);
					break;
				case 2:
					actor.setDir(4); updateChase(actor, speed);
					if (++actor.counter > 60) setState(actor, 3);
					break;
				case 3:
					actor.setDir(3); updateChase(actor, speed);
					if (++actor.counter > 0x0F) setState(actor, 4);
					break;
				case 4:
					actor.setDir(4); updateChase(actor, speed);
					if (++actor.counter > 0x0F) setState(actor, 0);
					break;
			}
			return;
		}

		// kind 29: only acts from its second phase on, stepping through a fixed sequence
		if (actor.kind == 29 && actor.phase > 1) {
			if (actor.phase == 2) {
				// Modes 1–5 each last 59 ticks, showing frame 15 on ticks 20 and 40, then hand
				// over to the next mode. Mode 8 shows it every 10 ticks up to tick 100 and then
				// returns to mode 1. No branch here moves an actor out of mode 6 or 7.
				switch (actor.mode) {
					case 0:
						// Mode 0 only restarts itself through setState.
						if (++actor.counter > 0x0F) setState(actor, 0);
						if (actor.action != 18 && actor.action != 19 && actor.action != 20) {
							int bm = 0;
							switch (actor.direction) {
								case 1: actor.flip = 1; bm = 0x13; break;
								case 2: actor.flip = 1; bm = 0x12; break;
								case 3: bm = 0x14; actor.flip = -1; break;
								case 4: bm = 0x14; actor.flip = 1; break;
							}
							if (actor.action != bm) actor.setAction(bm);
						}
						break;
					case 1:
						actor.timer++;
						if (actor.timer < 0x3B) {
							if (actor.timer % 20 == 0) { if (actor.action != 15) actor.setAction(0x0F); return; }
						} else { actor.mode = 2; actor.timer = 0; }
						break;
					case 2:
						actor.timer++;
						if (actor.timer < 0x3B) {
							if (actor.timer % 20 == 0) { if (actor.action != 15) actor.setAction(0x0F); return; }
						} else { actor.mode = 3; actor.timer = 0; }
						break;
					case 3:
						actor.timer++;
						if (actor.timer < 0x3B) {
							if (actor.timer % 20 == 0) { if (actor.action != 15) actor.setAction(0x0F); return; }
						} else { actor.mode = 4; actor.timer = 0; }
						break;
					case 4:
						actor.timer++;
						if (actor.timer < 0x3B) {
							if (actor.timer % 20 == 0) { if (actor.action != 15) actor.setAction(0x0F); return; }
						} else { actor.mode = 0x05; actor.timer = 0; }
						break;
					case 0x05:
						actor.timer++;
						if (actor.timer < 0x3B) {
							if (actor.timer % 20 == 0) { if (actor.action != 15) actor.setAction(0x0F); return; }
						} else { actor.mode = 0x06; actor.timer = 0; }
						break;
					case 0x06:
						actor.timer++;
						// Modes 6 and 7 write the action field directly instead of calling
						// setAction.
						if (actor.timer < 0x3B) { if (actor.action != 18) actor.action = 0x12; }
						break;
					case 0x07:
						actor.timer++;
						if (actor.timer < 0x0F) { if (actor.action != 8) actor.action = 0x08; }
						else { if (actor.action != 0x14) actor.action = 0x14; }
						break;
					case 0x08:
						actor.timer++;
						if (actor.timer < 0x65) {
							if (actor.timer % 10 == 0) { if (actor.action != 15) actor.setAction(0x0F); return; }
						} else { actor.mode = 1; actor.timer = 0; }
						break;
				}
			}
			return;
		}

		// all other kinds: approach the player when in range, otherwise patrol
		int dxTiles = Math.abs(actor.posX - player.posX) / tileWidth;
		int dyTiles = Math.abs(actor.posY - player.posY) / tileHeight;

		// Mode -1 is a wait. Once the counter reaches 15, the actor re-enters mode 0 and carries
		// on in the same tick.
		if (actor.mode == -1) {
			if (++actor.counter < 0x0F) return;
			setState(actor, 0);
		}
		if (actor.action >= 6) return;

		// aiState 0 closes the horizontal gap first and aiState 1 the vertical gap first. aiState
		// 2 only patrols.
		switch (actor.aiState) {
			case 0:
				if (canMove(actor)) {
					if (actor.action < 6) {
						if (dxTiles <= actor.effectStep && dyTiles <= actor.effectStep) {
							if (rectsOverlap(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(), actor.getAttackHeight(),
									player.getLeft(), player.getTop(), player.getWidth(), player.getHeight())) {
								// Facing 3 or 4 needs the depth condition and a vertical gap under
								// 10 px. Facing 1 or 2 only needs the player to lie on the facing
								// side vertically.
								if ((actor.direction == 3 && actor.screenX - actor.width <= player.screenX && Math.abs((actor.posY + actor.depthOffset) - player.posY - player.depthOffset) < 10)
										|| (actor.direction == 4 && actor.screenX + actor.width >= player.screenX && Math.abs((actor.posY + actor.depthOffset) - player.posY - player.depthOffset) < 10)
										|| (actor.direction == 1 && actor.posY + actor.depthOffset >= player.posY + player.depthOffset)
										|| (actor.direction == 2 && actor.posY + actor.depthOffset <= player.posY + player.depthOffset)) {
									attack(actor); return;
								}
							}
							if (dxTiles > actor.effectStep || dxTiles < 0) {
								if (dyTiles > actor.effectStep || dyTiles < 0) return;
								// Direction 1 moves toward smaller py, direction 2 toward larger
								// py, 3 toward smaller px and 4 toward larger px.
								if (actor.posY > player.posY) { if (actor.action != 4) actor.setAction(0x04); actor.setDir(1); return; }
								if (actor.posY < player.posY) { if (actor.action != 3) actor.setAction(0x03); actor.setDir(2); return; }
								return;
							}
							if (dxTiles == 0) {
								// When the actor is in the same tile column and under 10 px apart,
								// it turns vertically instead of stepping sideways.
								if (Math.abs(actor.posX - player.posX) < 10) {
									if (actor.posY + actor.depthOffset >= player.posY + player.depthOffset) actor.setDir(1);
									else actor.setDir(2);
								}
							} else if (actor.posX > player.posX) { actor.flip = 1; actor.setDir(3); if (actor.action != 5) actor.setAction(0x05); }
							else if (actor.posX < player.posX) { actor.flip = -1; actor.setDir(4); if (actor.action != 5) actor.setAction(0x05); }
							updateChase(actor, speed);
							return;
						}
						switch (actor.mode) {
							case 0: setIdleFrame(actor); if (++actor.counter > 10) setState(actor, 1); break;
							case 1: actor.setDir(3); updateChase(actor, speed); if (++actor.counter > 15) setState(actor, 2); break;
							case 2: actor.setDir(4); updateChase(actor, speed); if (++actor.counter > 15) setState(actor, 3); break;
							case 3: actor.setDir(1); updateChase(actor, speed); if (++actor.counter > 15) setState(actor, 4); break;
							case 4: actor.setDir(2); updateChase(actor, speed); if (++actor.counter > 15) setState(actor, 0); break;
						}
					}
					return;
				} else {
					// The blocked flag is consumed once. The actor reverses (1↔2, 3↔4), calls
					// pushSprite twice, and drops to patrol state 2.
					if (blocked) {
						blocked = false;
						int bm = 0, dv = 0;
						switch (actor.direction) {
							case 1: bm = 0x03; dv = 2; break;
							case 2: bm = 0x04; dv = 1; break;
							case 3: bm = 0x05; actor.flip = 1; dv = 4; break;
							case 4: bm = 0x05; actor.flip = -1; dv = 3; break;
						}
						actor.setDir(dv);
						if (actor.action != bm) actor.setAction(bm);
						for (int i = 0; i < 2; i++) pushSprite(actor, speed);
						actor.aiState = 2;
						if (actor.direction > 2) {
							if (actor.posY > player.posY) { if (actor.action != 4) actor.setAction(0x04); actor.setDir(1); }
							else if (actor.posY < player.posY) { if (actor.action != 3) actor.setAction(0x03); actor.setDir(2); }
							return;
						}
						if (actor.posX > player.posX) { actor.flip = 1; actor.setDir(3); if (actor.action != 5) actor.setAction(0x05); return; }
						if (actor.posX < player.posX) { actor.flip = -1; actor.setDir(4); if (actor.action != 5) actor.setAction(0x05); }
						return;
					}
					if (attackPending) {
						attackPending = false;
						int bm = 0;
						switch (actor.direction) {
							case 1: bm = 0x07; break;
							case 2: bm = 0x06; break;
							case 3: bm = 0x08; actor.flip = 1; break;
							case 4: bm = 0x08; actor.flip = -1; break;
						}
						attack(actor);
					}
					return;
				}
			case 1:
				if (canMove(actor)) {
					if (actor.action < 6) {
						if (dxTiles <= actor.effectStep && dyTiles <= actor.effectStep) {
							if (rectsOverlap(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(), actor.getAttackHeight(),
									player.getLeft(), player.getTop(), player.getWidth(), player.getHeight())) {
								if ((actor.direction == 3 && actor.screenX - actor.width <= player.screenX && Math.abs((actor.posY + actor.depthOffset) - player.posY - player.depthOffset) < 10)
										|| (actor.direction == 4 && actor.screenX + actor.width >= player.screenX && Math.abs((actor.posY + actor.depthOffset) - player.posY - player.depthOffset) < 10)
										|| (actor.direction == 1 && actor.posY + actor.depthOffset >= player.posY + player.depthOffset)
										|| (actor.direction == 2 && actor.posY + actor.depthOffset <= player.posY + player.depthOffset)) {
									attack(actor); return;
								}
							}
							if (dyTiles > actor.effectStep || dyTiles < 0) {
								if (dxTiles > actor.effectStep || dxTiles < 0) return;
								if (actor.posX > player.posX) { actor.flip = -1; actor.setDir(3); updateChase(actor, speed); return; }
								if (actor.posX < player.posX) { actor.flip = 1; actor.setDir(4); updateChase(actor, speed); return; }
								return;
							}
							if (dyTiles == 0) {
								if (Math.abs(actor.posX - player.posX) < 10) {
									if (actor.posY + actor.depthOffset >= player.posY + player.depthOffset) { actor.setDir(1); return; }
									actor.setDir(2); return;
								}
								if (actor.posX > player.posX) { actor.flip = -1; actor.setDir(3); updateChase(actor, speed); return; }
								if (actor.posX < player.posX) { actor.flip = 1; actor.setDir(4); updateChase(actor, speed); return; }
								return;
							}
							if (actor.posY > player.posY) { actor.setDir(1); updateChase(actor, speed); return; }
							if (actor.posY < player.posY) { actor.setDir(2); updateChase(actor, speed); return; }
							return;
						}
						switch (actor.mode) {
							case 0: setIdleFrame(actor); if (++actor.counter > 10) setState(actor, 1); break;
							case 1: actor.setDir(3); updateChase(actor, speed); if (++actor.counter > 15) setState(actor, 2); break;
							case 2: actor.setDir(4); updateChase(actor, speed); if (++actor.counter > 15) setState(actor, 3); break;
							case 3: actor.setDir(1); updateChase(actor, speed); if (++actor.counter > 15) setState(actor, 4); break;
							case 4: actor.setDir(2); updateChase(actor, speed); if (++actor.counter > 15) setState(actor, 0); break;
						}
					}
					return;
				}
				if (blocked) {
					blocked = false;
					int bm = 0, dv = 0;
					switch (actor.direction) {
						case 1: bm = 0x03; dv = 2; break;
						case 2: bm = 0x04; dv = 1; break;
						case 3: bm = 0x05; actor.flip = 1; dv = 4; break;
						case 4: bm = 0x05; actor.flip = -1; dv = 3; break;
					}
					actor.setDir(dv);
					if (actor.action != bm) actor.setAction(bm);
					for (int i = 0; i < 2; i++) pushSprite(actor, speed);
					actor.aiState = 2;
					if (actor.direction > 2) {
						if (actor.posY > player.posY) { actor.setDir(1); updateChase(actor, speed); return; }
						if (actor.posY < player.posY) { actor.setDir(2); updateChase(actor, speed); return; }
						return;
					}
					if (actor.posX > player.posX) { actor.flip = 1; actor.setDir(3); updateChase(actor, speed); return; }
					if (actor.posX < player.posX) { actor.flip = -1; actor.setDir(4); updateChase(actor, speed); return; }
					return;
				}
				if (attackPending) {
					attackPending = false;
					int bm = 0;
					switch (actor.direction) {
						case 1: bm = 0x07; break;
						case 2: bm = 0x06; break;
						case 3: bm = 0x08; actor.flip = -1; break;
						case 4: bm = 0x08; actor.flip = 1; break;
					}
					attack(actor);
				}
				return;
			case 2:
				switch (actor.mode) {
					case 0: setIdleFrame(actor); if (++actor.counter > 10) setState(actor, 1); break;
					case 1: actor.setDir(3); updateChase(actor, speed); if (++actor.counter > 15) setState(actor, 2); break;
					case 2: actor.setDir(4); updateChase(actor, speed); if (++actor.counter > 15) setState(actor, 3); break;
					case 3: actor.setDir(1); updateChase(actor, speed); if (++actor.counter > 15) setState(actor, 4); break;
					case 4: actor.setDir(2); updateChase(actor, speed); if (++actor.counter > 15) setState(actor, 5); break;
					// At the end of the patrol, frameCounter's parity picks the next chase style,
					// 0 or 1.
					case 0x05: actor.mode = 0; actor.aiState = frameCounter % 2; break;
				}
				return;
			default: return;
		}
	}

	/**
	 * Facing 1 gives frame 1 and facing 2 gives frame 0. Facings 3 and 4 share frame 2, mirrored
	 * by flip. Any other facing gives frame 0.
	 */
	private void setIdleFrame(Actor actor) {
		if (guardKey4 != GuardTable.table[4]) return;
		int bm = 0x00;
		switch (actor.direction) {
			case 1: bm = 0x01; actor.flip = 1; break;
			case 2: bm = 0x00; actor.flip = 1; break;
			case 3: bm = 0x02; actor.flip = -1; break;
			case 4: bm = 0x02; actor.flip = 1; break;
		}
		if (actor.action != bm) actor.setAction(bm);
	}

	/**
	 * Sets the walking frame for the facing and moves the actor. An actor with a sound file may
	 * instead raise a one-time alert, and then it does not move this tick.
	 */
	private void updateChase(Actor actor, int speed) {
		if (guardKey3 != GuardTable.table[3]) return;
		int bm = 0x00;
		switch (actor.direction) {
			case 1: bm = 0x04; actor.flip = 1; break;
			case 2: bm = 0x03; actor.flip = 1; break;
			case 3: bm = 0x05; actor.flip = -1; break;
			case 4: bm = 0x05; actor.flip = 1; break;
		}
		if (actor.action != bm) actor.setAction(bm);
		// the tiles the actor and the player stand on, for the distances below
		actor.tileX = actor.posX / tileWidth;
		actor.tileY = actor.posY / tileHeight;
		player.tileX = player.posX / tileWidth;
		player.tileY = player.posY / tileHeight;
		// No alert can fire until frameCounter passes 20.
		if (actor.talkScript != null && frameCounter > 20) {
			int dx = Math.abs(actor.tileX - player.tileX);
			int dy = Math.abs(actor.tileY - player.tileY);
			// alerted is set first, so this block runs at most once while it stays 1. Both tile
			// distances must be under 16.
			if (actor.alerted == 0 && actor.canAlert != 0 && dx < 16 && dy < 16) {
				actor.alerted = 1;
				// turn the player towards the actor along the dominant axis
				if (actor.tileX < player.tileX) {
					if (actor.tileY < player.tileY) {
						if (dx > dy) { clearHeldKeys(); player.setDir(3); setDirection(actor.id, "r"); }
						else { clearHeldKeys(); player.setDir(1); setDirection(actor.id, "d"); }
					} else if (dx > dy) {
						clearHeldKeys(); player.setDir(3); setDirection(actor.id, "r");
					} else {
						clearHeldKeys(); player.setDir(2); setDirection(actor.id, "u");
					}
				} else if (actor.tileY < player.tileY) {
					if (dx > dy) { clearHeldKeys(); player.setDir(4); setDirection(actor.id, "l"); }
					else { clearHeldKeys(); player.setDir(1); setDirection(actor.id, "d"); }
				} else if (dx > dy) {
					clearHeldKeys(); player.setDir(4); setDirection(actor.id, "l");
				} else {
					clearHeldKeys(); player.setDir(2); setDirection(actor.id, "u");
				}
				// gameState is switched to 3 before the text is loaded.
				gameState = 0x03;
				startScript(currentPack, actor.talkScript);
				return;
			}
		}
		// While animating, the actor is pushed even if canMove fails. A blocked actor with
		// canAlert 0 turns around, and one with canAlert set just stands still.
		if (!canMove(actor) && !animating) {
			if (actor.canAlert == 0) {
				int bm2 = 0, dv = 0;
				switch (actor.direction) {
					case 1: bm2 = 0x03; actor.flip = 1; dv = 2; break;
					case 2: bm2 = 0x04; actor.flip = 1; dv = 1; break;
					case 3: bm2 = 0x05; actor.flip = 1; dv = 4; break;
					case 4: bm2 = 0x05; actor.flip = -1; dv = 3; break;
				}
				actor.setDir(dv);
				if (actor.action != bm2) actor.setAction(bm2);
			}
		} else {
			pushSprite(actor, speed);
		}
	}

	/**
	 * Clears the held movement and action flags, as a key release does, so the player stops
	 * before the alert's text runs.
	 */
	private void clearHeldKeys() {
		firePressed = false;
		attackPressed = false;
		menuRequested = false;
		potionPressed = false;
		blockedRight = false;
		blockedLeft = false;
		downPressed = false;
		upPressed = false;
	}

/**
 * Holds the scrolling tile-map buffers, the player and combat handling. Map positions are computed
 * with << 4 and >> 4 while clip sizes use tileWidth and tileHeight, so both must be 16 for cells
 * to line up.
 */
    /** 前/后台图形 */
    public final byte cellSize;
    /** 屏幕宽高 */
    /** 地图两层瓦片索引与图块图片 */
    /**
     * Both layers are indexed [column][row]. The absolute value of an entry is a 1-based tile
     * index into mapImage, and 0 means nothing is drawn for that layer.
     */
    /** 主角 */
    /** 地图偏移与尺寸 */
    /** 上一次绘制的瓦片坐标 */
    public int lastTileX;
    public int lastTileY;
    /** 重新加载地图标志 */
    /** 加密哨兵 */

    private void updatePlayerFrame() {
        // Every method here returns without doing anything unless its guardKey field equals the
        // matching GuardTable.keys entry.
        if (guardKey7 != GuardTable.keys[7]) return;
        // Directions 3 and 4 share one action. Directions outside 1 to 4 leave the player's action
        // unchanged.
        switch (player.direction) {
            case 1: player.setAction(1); break;
            case 2: player.setAction(0); break;
            case 3:
            case 4: player.setAction(2); break;
        }
    }

    private void attack(Actor a) {
        if (guardKey2 != GuardTable.keys[2]) return;
        int st = 0;
        switch (a.direction) {
            case 1: st = 7; break;
            case 2: st = 6; break;
            case 3: st = 8; a.flip = -1; break;
            case 4: st = 8; a.flip = 1; break;
        }
        // setAction is called only when the action differs, so repeated calls with the same
        // direction leave the current action untouched.
        if (a.action != st) a.setAction(st);
    }

    /**
     * 根据状态与方向设置行走/动作帧。
     */
    public static void setHurtFrame(Actor a) {
        if (guardKey3 != GuardTable.keys[3]) return;
        // Kinds 24 and 28 never change frame here. Kind 27 always uses action 16, but its faceX is
        // still updated from the direction.
        if (a.kind == 24 || a.kind == 28) return;
        int st = 0;
        switch (a.direction) {
            case 1: st = 10; break;
            case 2: st = 9; break;
            case 3: st = 11; a.flip = -1; break;
            case 4: st = 11; a.flip = 1; break;
        }
        if (a.kind == 27) st = 16;
        if (a.action != st) a.setAction(st);
    }

    /**
     * 命中角色时的伤害、经验与状态处理。
     */
    public static void damageEnemy(Actor a) {
        if (guardKey3 != GuardTable.keys[3]) return;
        int bonus = 0;
        if (a.hitType == 11) {
            // The bonus uses integer division, e.g. attack 30 gives 30 / 3 = 10, so skill 11 adds
            // 35.
            bonus = 25 + player.attack / 3;
            // skillType is cleared so the bonus applies to one hit only.
            a.hitType = 0;
        } else if (a.hitType == 12) {
            bonus = player.attack / 3 + 15;
            a.hitType = 0;
        } else if (a.hitType == 13) {
            bonus = player.attack / 3 + 35;
            a.hitType = 0;
        } else if (a.hitType == 14) {
            bonus = player.attack / 3 + 45;
            a.hitType = 0;
        }
        a.damage = player.attack - a.defense;
        a.damage += bonus;
        a.hp -= a.damage;
        // Division happens before multiplication, e.g. maxHp 10 gives 10 / 4 * 3 = 6, not 7. This
        // runs on every hit below the threshold, so state and counter are reset each time.
        if (a.kind == 29 && a.hp < a.maxHp / 4 * 3) {
            a.phase = 2;
            a.mode = 0;
            a.counter = 0;
        }
        a.popupTimer = 20;
        // A surviving actor only gets its hit frame; the experience and death handling below runs
        // only once hp reaches 0 or less.
        if (a.hp > 0) {
            setHurtFrame(a);
            return;
        }
        int st = 0;
        // Only a positive focusIndex is cleared; 0 and negative values stay as they are.
        if (focusIndex > 0) focusIndex = -1;
        if (a.kind == 27) {
            if (a.action != 19) {
                a.setAction(19);
                System.out.println("dead");
            }
        } else {
            switch (a.direction) {
                case 1: st = 13; break;
                case 2: st = 12; break;
                case 3: st = 14; a.flip = -1; break;
                case 4: st = 14; a.flip = 1; break;
            }
            if (a.action != st) a.setAction(st);
        }
        int exp = 0;
        if (player.level > 5) {
            // Example: enemy attack 30, enemy level 7, player level 6 gives 60 + 50 + 10 = 120.
            exp = (a.attack << 1) + (a.level - player.level) * 50 + (a.level > 8 ? 200 : 10);
        }
        // This fallback is always used at player level 5 or below, and whenever the formula gives
        // 0 or less, e.g. against enemies far below the player's level.
        if (exp <= 0) exp = 35 + (a.attack << 1);
        int mult = expMultiplier;
        // A multiplier of 0 leaves exp unchanged, and 1 doubles it. player.counter accumulates the
        // result.
        exp = exp * (mult + 1);
        player.exp += exp;
        // When this reports true, the player plays the same directional action set as a dying
        // actor, and the level toast replaces the experience toast.
        if (checkLevelUp(player.level)) {
            st = 0;
            switch (player.direction) {
                case 1: st = 13; break;
                case 2: st = 12; break;
                case 3: st = 14; player.flip = -1; break;
                case 4: st = 14; player.flip = 1; break;
            }
            player.setAction(st);
            showBanner(new StringBuffer().append("\u5347\u7ea7\u4e3a").append(player.level).toString());
            return;
        }
        showBanner(new StringBuffer().append("\u83b7\u5f97").append(exp).append("\u7ecf\u9a8c").toString());
    }

    private void setState(Actor a, int state) {
        if (guardKey0 != GuardTable.keys[0]) return;
        // counter is reset so the new state starts timing from zero.
        a.mode = state;
        a.counter = 0;
    }


    /**
     * 绘制地图。
     */
    public void prepareScene() {
        if (guardKey4 != GuardTable.keys[4]) return;
        if (textLoaded) {
            redrawTiles();
            textLoaded = false;
            return;
        }
        // The arithmetic shift floors toward negative infinity, e.g. offsetX -40 gives column 2,
        // and offsetX 8 gives column -1, not 0.
        int curCol = -offsetX >> 4;
        int curRow = -offsetY >> 4;
        int viewCols = visibleCols + 1;
        int viewRows = visibleRows + 1;
        // The buffer is only touched when the top-left tile changes. Each branch below shifts it
        // by exactly one tile, so this stays correct only while the view moves at most one tile
        // per axis between calls; textLoaded forces a full repaint.
        if (lastTileX == curCol && lastTileY == curRow) return;
        int endRow = (curRow + viewRows) - 1;
        int endCol = (curCol + viewCols) - 1;
        // This is the number of tiles per row in the tileset, e.g. a 128-pixel-wide mapImage gives
        // 8.
        int pitch = mapImage.getWidth() >> 4;
        // 裁剪到整个缓冲图
        frontGraphics.setClip(0, 0, bgImage2.getWidth(), bgImage2.getHeight());
        // 判断滚动方向，填充边缘
        if (lastTileX == curCol || lastTileY == curRow) {
            // 处理单向滚动
            if (lastTileX < curCol) {
                // 向右滚动
                for (int i = visibleRows; i >= 0; i--) {
                    // Each row is shifted left by one tile. It is staged through overlayImage2
                    // rather than drawing bgImage2 onto itself. Rows do not overlap, so the loop
                    // order does not matter here.
                    int y = i * tileWidth;
                    backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                    backGraphics.drawImage(bgImage2, -tileWidth, -y, 0);
                    frontGraphics.drawImage(overlayImage2, 0, y, 0);
                }
                // Only the newly exposed right-hand column is repainted, and it is skipped when it
                // lies outside the map.
                if (endCol >= 0 && endCol < mapCols) {
                    for (int n = curRow; n < curRow + viewRows; n++) {
                        if (n < 0 || n >= mapRows) continue;
                        // Example with pitch 8: tile 11 gives index 10, which is tileset column 2,
                        // row 1.
                        int tile = Math.abs(tileFlags[endCol][n]);
                        int x = (endCol - curCol) << 4;
                        int y = (n - curRow) << 4;
                        // The clip is narrowed to one cell so drawing the whole tileset shows only
                        // one tile. The clip is reset to the whole buffer at the start of the next
                        // call.
                        frontGraphics.setClip(x, y, tileWidth, tileHeight);
                        frontGraphics.fillRect(x, y, tileWidth, tileHeight);
                        if (tile != 0) {
                            // The tileset is shifted so the wanted tile lands on the cell, e.g.
                            // index 10 with pitch 8 draws mapImage at x - 32, y - 16.
                            frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                        }
                        // The second layer is drawn over the first in the same clipped cell.
                        int overlay = Math.abs(byteTable[endCol][n]);
                        if (overlay != 0) {
                            frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                        }
                    }
                }
                lastTileX = curCol;
                return;
            }
            if (lastTileX > curCol) {
                // 向左滚动
                for (int i = visibleRows; i >= 0; i--) {
                    backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                    // Each row is shifted right by one tile, and then column curCol on the left is
                    // repainted.
                    backGraphics.drawImage(bgImage2, 0, -(i << 4), 0);
                    frontGraphics.drawImage(overlayImage2, tileWidth, i << 4, 0);
                }
                if (curCol >= 0 && curCol < mapCols) {
                    for (int n = curRow; n < curRow + viewRows; n++) {
                        if (n < 0 || n >= mapRows) continue;
                        int tile = Math.abs(tileFlags[curCol][n]);
                        int y = (n - curRow) << 4;
                        frontGraphics.setClip(0, y, tileWidth, tileHeight);
                        frontGraphics.fillRect(0, y, tileWidth, tileHeight);
                        if (tile != 0) {
                            frontGraphics.drawImage(mapImage, -((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                        }
                        int overlay = Math.abs(byteTable[curCol][n]);
                        if (overlay != 0) {
                            frontGraphics.drawImage(mapImage, -((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                        }
                    }
                }
                lastTileX = curCol;
                return;
            }
            if (lastTileY < curRow) {
                // 向下滚动
                for (int i = 1; i <= visibleRows; i++) {
                    // Row i is copied to row i - 1, so the loop must run top to bottom; otherwise
                    // a row would be overwritten before it is read.
                    backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                    backGraphics.drawImage(bgImage2, 0, -i * tileHeight, 0);
                    frontGraphics.drawImage(overlayImage2, 0, (i - 1) * tileHeight, 0);
                }
                if (endRow >= 0 && endRow < mapRows) {
                    for (int n = curCol; n < curCol + viewCols; n++) {
                        if (n < 0 || n >= mapCols) continue;
                        int tile = Math.abs(tileFlags[n][endRow]);
                        int x = (n - curCol) << 4;
                        int y = (endRow - curRow) << 4;
                        frontGraphics.setClip(x, y, tileWidth, tileHeight);
                        frontGraphics.fillRect(x, y, tileWidth, tileHeight);
                        if (tile != 0) {
                            frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                        }
                        int overlay = Math.abs(byteTable[n][endRow]);
                        if (overlay != 0) {
                            frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                        }
                    }
                }
                lastTileY = curRow;
                return;
            }
            if (lastTileY > curRow) {
                // 向上滚动
                for (int i = visibleRows; i >= 0; i--) {
                    // Row i is copied to row i + 1, so the loop must run bottom to top to read
                    // each row before it is overwritten.
                    backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                    backGraphics.drawImage(bgImage2, 0, -(i << 4), 0);
                    frontGraphics.drawImage(overlayImage2, 0, (i + 1) << 4, 0);
                }
                if (curRow >= 0 && curRow < mapRows) {
                    for (int n = curCol; n < curCol + viewCols; n++) {
                        if (n < 0 || n >= mapCols) continue;
                        int tile = Math.abs(tileFlags[n][curRow]);
                        int x = (n - curCol) << 4;
                        frontGraphics.setClip(x, 0, tileWidth, tileHeight);
                        frontGraphics.fillRect(x, 0, tileWidth, tileHeight);
                        if (tile != 0) {
                            frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), -((tile - 1) / pitch << 4), 0);
                        }
                        int overlay = Math.abs(byteTable[n][curRow]);
                        if (overlay != 0) {
                            frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), -((overlay - 1) / pitch << 4), 0);
                        }
                    }
                }
                lastTileY = curRow;
                return;
            }
            return;
        }
        // 斜向滚动
        frontGraphics.setColor(0);
        backGraphics.setColor(0);
        if (lastTileX > curCol && lastTileY > curRow) {
            // Rows shift one tile down and one tile right. The bottom row drops out, so the loop
            // starts at visibleRows - 1.
            for (int i = visibleRows - 1; i >= 0; i--) {
                backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                backGraphics.drawImage(bgImage2, 0, -i * tileHeight, 0);
                frontGraphics.drawImage(overlayImage2, tileWidth, (i + 1) * tileHeight, 0);
            }
            if (curCol >= 0 && curCol < mapCols) {
                for (int n = curRow; n < curRow + viewRows; n++) {
                    if (n < 0 || n >= mapRows) continue;
                    int y = (n - curRow) << 4;
                    frontGraphics.setClip(0, y, tileWidth, tileHeight);
                    frontGraphics.fillRect(0, y, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[curCol][n]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, -((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[curCol][n]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, -((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
            if (curRow >= 0 && curRow < mapRows) {
                // This starts at curCol + 1 because the corner cell was already painted by the
                // column loop above.
                for (int n = curCol + 1; n < curCol + viewCols; n++) {
                    if (n < 0 || n >= mapCols) continue;
                    int x = (n - curCol) << 4;
                    frontGraphics.setClip(x, 0, tileWidth, tileHeight);
                    frontGraphics.fillRect(x, 0, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[n][curRow]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), -((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[n][curRow]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), -((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
        } else if (lastTileX < curCol && lastTileY > curRow) {
            for (int i = visibleRows - 1; i >= 0; i--) {
                backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                backGraphics.drawImage(bgImage2, -tileWidth, -i * tileHeight, 0);
                frontGraphics.drawImage(overlayImage2, 0, (i + 1) * tileHeight, 0);
            }
            if (endCol >= 0 && endCol < mapCols) {
                // This starts at curRow + 1 because the corner cell is painted by the row loop
                // below.
                for (int n = curRow + 1; n < curRow + viewRows; n++) {
                    if (n < 0 || n >= mapRows) continue;
                    int x = (endCol - curCol) << 4;
                    int y = (n - curRow) << 4;
                    frontGraphics.setClip(x, y, tileWidth, tileHeight);
                    frontGraphics.fillRect(x, y, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[endCol][n]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[endCol][n]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
            if (curRow >= 0 && curRow < mapRows) {
                for (int n = curCol; n < curCol + viewCols; n++) {
                    if (n < 0 || n >= mapCols) continue;
                    int x = (n - curCol) << 4;
                    frontGraphics.setClip(x, 0, tileWidth, tileHeight);
                    frontGraphics.fillRect(x, 0, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[n][curRow]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), -((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[n][curRow]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), -((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
        } else if (lastTileX > curCol && lastTileY < curRow) {
            // Each row is shifted one tile right and up through overlayImage2 before the left
            // column and bottom row are refilled.
            for (int i = 1; i <= visibleRows; i++) {
                backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                backGraphics.drawImage(bgImage2, 0, -i * tileHeight, 0);
                frontGraphics.drawImage(overlayImage2, tileWidth, (i - 1) * tileHeight, 0);
            }
            if (curCol >= 0 && curCol < mapCols) {
                for (int n = curRow; n < curRow + viewRows; n++) {
                    if (n < 0 || n >= mapRows) continue;
                    int y = (n - curRow) << 4;
                    frontGraphics.setClip(0, y, tileWidth, tileHeight);
                    frontGraphics.fillRect(0, y, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[curCol][n]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, -((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[curCol][n]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, -((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
            if (endRow >= 0 && endRow < mapRows) {
                // The corner cell in column curCol was already painted by the column loop above.
                for (int n = curCol + 1; n < curCol + viewCols; n++) {
                    if (n < 0 || n >= mapCols) continue;
                    int x = (n - curCol) << 4;
                    int y = (endRow - curRow) << 4;
                    frontGraphics.setClip(x, y, tileWidth, tileHeight);
                    frontGraphics.fillRect(x, y, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[n][endRow]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[n][endRow]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
        } else if (lastTileX < curCol && lastTileY < curRow) {
            for (int i = 1; i <= visibleRows; i++) {
                backGraphics.fillRect(0, 0, overlayImage2.getWidth(), overlayImage2.getHeight());
                backGraphics.drawImage(bgImage2, -tileWidth, -i * tileHeight, 0);
                frontGraphics.drawImage(overlayImage2, 0, (i - 1) * tileHeight, 0);
            }
            if (endCol >= 0 && endCol < mapCols) {
                for (int n = curRow; n < curRow + viewRows; n++) {
                    if (n < 0 || n >= mapRows) continue;
                    int x = (endCol - curCol) << 4;
                    int y = (n - curRow) << 4;
                    frontGraphics.setClip(x, y, tileWidth, tileHeight);
                    frontGraphics.fillRect(x, y, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[endCol][n]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[endCol][n]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
            if (endRow >= 0 && endRow < mapRows) {
                // The loop stops before endCol because the column loop above already painted the
                // corner cell.
                for (int n = curCol; n < curCol + viewCols - 1; n++) {
                    if (n < 0 || n >= mapCols) continue;
                    int x = (n - curCol) << 4;
                    int y = (endRow - curRow) << 4;
                    frontGraphics.setClip(x, y, tileWidth, tileHeight);
                    frontGraphics.fillRect(x, y, tileWidth, tileHeight);
                    int tile = Math.abs(tileFlags[n][endRow]);
                    if (tile != 0) {
                        frontGraphics.drawImage(mapImage, x - ((tile - 1) % pitch << 4), y - ((tile - 1) / pitch << 4), 0);
                    }
                    int overlay = Math.abs(byteTable[n][endRow]);
                    if (overlay != 0) {
                        frontGraphics.drawImage(mapImage, x - ((overlay - 1) % pitch << 4), y - ((overlay - 1) / pitch << 4), 0);
                    }
                }
            }
        }
        // This point is reached only by the diagonal branches, so both axes are recorded together.
        lastTileX = curCol;
        lastTileY = curRow;
    }

    /**
     * 重绘瓦片。
     */
    public void redrawTiles() {
        if (guardKey1 != GuardTable.keys[1]) return;
        this.frontGraphics.setColor(0);
        // A scroll in prepareScene may have left the clip on one cell.
        this.frontGraphics.setClip(0, 0, this.bgImage2.getWidth(), this.bgImage2.getHeight());
        this.frontGraphics.fillRect(0, 0, this.bgImage2.getWidth(), this.bgImage2.getHeight());
        int startCol = -offsetX >> 4;
        int startRow = -offsetY >> 4;
        // visibleCols + 1 columns and visibleRows + 1 rows are painted so partly scrolled edge
        // tiles are covered.
        int endCol = startCol + visibleCols + 1;
        int endRow = startRow + visibleRows + 1;
        int overlay;
        int pitch = mapImage.getWidth() >> 4;
        for (int row = startRow; row < endRow; ++row) {
            int y = (row - startRow) << 4;
            // Cells outside the map keep the black fill from above.
            if (row < 0 || row >= mapRows) continue;
            for (int col = startCol; col < endCol; ++col) {
                if (col < 0 || col >= mapCols) continue;
                int tile = Math.abs(tileFlags[col][row]);
                int x = (col - startCol) << 4;
                this.frontGraphics.setClip(x, y, this.tileWidth, this.tileHeight);
                int idx;
                if (tile != 0) {
                    idx = tile - 1;
                    frontGraphics.drawImage(mapImage, x - ((idx % pitch) << 4), y - ((idx / pitch) << 4), 0);
                }
                overlay = Math.abs(byteTable[col][row]);
                if (overlay != 0) {
                    idx = overlay - 1;
                    frontGraphics.drawImage(mapImage, x - ((idx % pitch) << 4), y - ((idx / pitch) << 4), 0);
                }
            }
        }
        lastTileX = startCol;
        lastTileY = startRow;
        // The clip is left at screen size, not buffer size. drawMap sets its own clip before
        // drawing.
        frontGraphics.setClip(0, 0, screenWidth, screenHeight);
    }

    private void drawBackground(Graphics g) {
        if (guardKey0 != GuardTable.keys[0]) return;
        int tileCol = (-offsetX) >> 4;
        int tileRow = (-offsetY) >> 4;
        // The buffer starts at a whole tile, so it is drawn shifted by the sub-tile remainder,
        // which runs from -15 to 0. For example, offsetX -40 gives 32 - 40 = -8.
        int x = tileCol << 4;
        int y = tileRow << 4;
        x += offsetX;
        y += offsetY;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.drawImage(bgImage2, x, y, 0);
    }

/**
 * Canvas that draws whichever screen currentScreen selects. paint() is one switch on that code,
 * and several of its static fields (frameCounter, menuTimer, scrollLimit, scrollSpeed, focusIndex)
 * carry state from one frame to the next, so whoever switches screens must leave them in the state
 * the target screen expects.
 */
	public int bonusB;
	public int bonusC;
	public String[] labelTexts;
	public int posY;
	public int animRow;
	public int anchorX;
	public int menuValue;
	public final byte modeFlag;
	private final String nameText;
	private final byte stepSize;
	private final byte stepCount;
	private final byte spacing;
	private final byte padding;
	public static Image splashImage;
	public int unitPrice;
	private Image secondPotionImage;
	private int[] itemCounts;
	private Image equipmentImage;
	private Image overlayImage;
	private Image noIcon;
	public final byte actionUp;
	public final byte actionDown;
	public final byte actionLeft;
	public final byte actionRight;
	public final byte actionFire;
	public final byte actionMenu;
	private int[] keyNumbers;
	public boolean inputLocked;
	public byte[][] slotTable;
	public int hintSpacing;
	public int attackFrame;
	private byte selectedCell;
	public static byte[] activeBlock;
	public int cursorCol;
	public byte lineChars;
	private boolean needsRefresh;
	private byte inputCode;
	public boolean rainOn;
	public String[] splitLabels;
	public int[] splitStarts;
	public int[] startRows;
	public int[] splitWrapKinds;
	public boolean browsing;
	public Image slashImage;
	public int scrollState;
	/**
	 * paint() draws only while this value equals GuardTable.values[6]; any other value turns every
	 * frame into a no-op.
	 */

	protected void paint(Graphics graphics) {
		// The early return also skips the frameReady assignment at the end, so nothing in this
		// call marks the frame as drawn.
		if (guardKey6 != GuardTable.values[6]) {
			return;
		}
		// All width arithmetic below multiplies character counts by charWidth, which only centres
		// text when this font is in use.
		graphics.setFont(textFont);
		// Here bagItems names the four-item bag row of the equipment and synthesis screens, and
		// cursorCol the screen's cursor.
		byte[] bagItems = visibleBagItems;
		int cursorCol = cursor;

		switch (currentScreen) {
			case -33:
			case -30:
			case -28:
			case -26:
			case 6:
			case 8:
			case 13:
			case 15:
			case 30:
			case 107:
			case 108: {
				// Drawing order is the overlap order: background, ground, effects with layer >= 0,
				// actors by depth, focus marker, effects with layer < 0, foreground, HUD, banner,
				// rain, then the overlay of the particular screen. Moving a step changes what
				// covers what.
				prepareScene();
				drawBackground(graphics);
				drawGround(graphics);

				for (int i = 0; i < effectCount; i++) {
					if (effects[i] != null && effects[i].layer >= 0) {
						effects[i].draw(graphics, offsetX, offsetY);
					}
				}

				// Sort visible actors by depth (bubble sort)
				int[] sortedIdx = new int[actorCount];
				// Both arrays are sized to actorCount, but only the first visibleCount entries are
				// filled and read. The loop bound is sortKey.length, so actors[] must have at
				// least actorCount entries.
				int[] sortKey = new int[actorCount];
				int visibleCount = 0;

				for (int i = 0; i < sortKey.length; i++) {
					if (isOnScreen(actors[i])) {
						// The depth key is y plus depthOffset, and smaller keys are drawn first.
						// An actor with y 100 and depthOffset 5 (key 105) is drawn over one with
						// key 90.
						sortKey[visibleCount] = actors[i].posY + actors[i].depthOffset;
						sortedIdx[visibleCount] = i;
						visibleCount++;
					}
				}

				// This exchange sort costs O(n²) in the number of visible actors and runs on every
				// frame.
				for (int i = 0; i < visibleCount; i++) {
					for (int j = i + 1; j < visibleCount; j++) {
						if (sortKey[i] > sortKey[j]) {
							int tmp = sortKey[i];
							sortKey[i] = sortKey[j];
							sortKey[j] = tmp;
							tmp = sortedIdx[i];
							sortedIdx[i] = sortedIdx[j];
							sortedIdx[j] = tmp;
						}
					}
				}

				for (int i = 0; i < visibleCount; i++) {
					actors[sortedIdx[i]].draw(graphics, offsetX, offsetY);
					// After an actor of kind 25, the colour is set to red and the clip is reset to
					// the full screen. Every actor drawn after it starts from that state.
					if (actors[sortedIdx[i]].kind == 25) {
						graphics.setColor(16711680);
						graphics.setClip(0, 0, screenWidth, screenHeight);
					}
				}

				// Marker above the focused actor
				for (int i = 1; i < actorCount; i++) {
					if (i == focusIndex && !actors[focusIndex].hidden) {
						skullAnimation.drawFrame(graphics, skullImage, actors[focusIndex].screenX,
								actors[focusIndex].posY + offsetY - 14,
								skullAnimation.frameData[skullAnimation.sequence][skullAnimation.frame * 2], 1);
						// The marker sprite advances only on frames where it is drawn, so its
						// animation pauses while no actor is focused.
						advanceAnimation(skullAnimation);
					}
				}

				for (int i = 0; i < effectCount; i++) {
					if (effects[i] != null && effects[i].layer < 0) {
						effects[i].draw(graphics, offsetX, offsetY);
					}
				}

				drawForeground(graphics);
				drawHud(graphics);

				// Sliding banner with the current script name
				if (menuTimer < 100) {
					menuTimer++;
					if (menuTimer < 50) {
						if (frameCounter % 2 == 0) {
							scrollSpeed++;
						}
						if (scrollLimit > screenHeight - 27) {
							scrollLimit -= scrollSpeed;
						} else {
							// Zeroing the speed on arrival makes the fall start from rest instead
							// of keeping the rising speed.
							scrollSpeed = 0;
						}
					} else {
						if (frameCounter % 2 == 0) {
							scrollSpeed++;
						}
						if (scrollLimit < screenHeight) {
							scrollLimit += scrollSpeed;
						}
					}

					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.setColor(11048072);
					graphics.drawRect(-1, scrollLimit, screenWidth + 1,
							screenHeight - scrollLimit - 2);
					// In Java, >> binds more loosely than -, so "a - b >> 1" is (a - b) / 2. With
					// width 176, a 4-character name and charWidth 12, x = (176 - 48) >> 1 = 64.
					drawText(graphics, bannerText,
							screenWidth - bannerText.length() * charWidth >> 1,
							scrollLimit + 5, 0, palette[2]);
				}

				if (rainOn) {
					drawRain(graphics);
				}

				// Timed message over the scene
				if (currentScreen == -28) {
					if (delay > 0) {
						delay--;
						graphics.setClip(0, 0, screenWidth, screenHeight);
						// A text shorter than lineChars fits one line. Anything from lineChars on
						// is split at lineChars, and the whole remainder goes on the second line,
						// so text longer than 2 × lineChars overruns that line. Exactly lineChars
						// characters gives an empty second line.
						if (dialogText.length() < lineChars) {
							drawPanel(graphics, 0, screenHeight - lineHeight >> 1, screenWidth,
									lineHeight + 10, false);
							graphics.setColor(palette[cmdUp]);
							graphics.drawString(dialogText, screenWidth >> 1,
									(screenHeight - lineHeight >> 1) + 4, 17);
						} else {
							drawPanel(graphics, 0, screenHeight - lineHeight >> 1, screenWidth,
									2 * lineHeight + 10, false);
							graphics.setColor(palette[cmdUp]);
							graphics.drawString(dialogText.substring(0, lineChars),
									screenWidth >> 1, (screenHeight - lineHeight >> 1) + 4, 17);
							graphics.drawString(dialogText.substring(lineChars,
									dialogText.length()), screenWidth >> 1,
									(screenHeight - lineHeight >> 1) + 4 + lineHeight, 17);
						}
					} else {
						delay = 0;
						setScriptState(3);
						currentScreen = returnState;
					}
				}

				// Mission briefing
				else if (currentScreen == -33) {
					graphics.setClip(0, 0, screenWidth, screenHeight);
					int margin = 10;
					int boxTop = 32;
					int boxHeight = screenHeight - 64;

					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, boxTop - 10);
					graphics.fillRect(0, screenHeight - (boxTop - 10), screenWidth, boxTop - 10);

					graphics.setColor(16777215);
					graphics.drawString("\u63095\u952e\u8df3\u8fc7", screenWidth >> 1,
							screenHeight - lineHeight - 2, 17);
					graphics.drawString("\u6309\u4e0a\u4e0b\u952e\u7ffb\u9605", screenWidth >> 1, 2, 17);

					drawPanel(graphics, margin, boxTop, screenWidth - 2 * margin, boxHeight, true);
					graphics.setColor(4409144);
					graphics.fillRect(margin + 5, boxTop + 5, screenWidth - 2 * margin - 10,
							lineHeight + 5);
					drawText(graphics, "\u4efb\u52a1\u7b80\u62a5", screenWidth - 4 * charWidth >> 1,
							boxTop + 7, 0, 6728447);

					// The clip keeps scrolled goal and reward lines inside the box under the title
					// row.
					graphics.setClip(margin, boxTop + 7 + lineHeight, screenWidth,
							boxHeight - (boxTop + 7));
					drawText(graphics, "\u76ee\u7684\uff1a", margin + 7, menuY, 0, 6728447);
					graphics.setColor(16777215);
					for (int i = 0; i < labelTexts.length; i++) {
						graphics.drawString(labelTexts[i], margin + 7, menuY + (i + 1) * lineHeight, 0);
					}

					// Rewards start one line after the last goal line: heading at menuY, goals at
					// menuY + lineHeight × (i + 1).
					int rewardY = menuY + (labelTexts.length + 1) * lineHeight;
					drawText(graphics, "\u5956\u52b1\uff1a", margin + 7, rewardY, 0, 6728447);
					graphics.setColor(16777215);
					graphics.drawString("\u91d1\u5e01" + bonusC, margin + 7, rewardY + lineHeight, 0);
					graphics.drawString("\u7ecf\u9a8c" + bonusD, margin + 7, rewardY + 2 * lineHeight, 0);
					// bonusE is a 1-based index into cardNames, and 0 means no item reward. The
					// same rule applies on screen 21.
					if (bonusE > 0) {
						graphics.drawString(cardNames[bonusE - 1], margin + 7,
								rewardY + 3 * lineHeight, 0);
					}

					// Scrolling moves 5 px per frame while a flag is held, and this code puts no
					// bound on menuY.
					if (downPressed) {
						menuY -= 5;
					} else if (upPressed) {
						menuY += 5;
					}
				}

				// Story dialog with highlighted words
				else if (currentScreen == 8) {
					int textX = 5;
					// The strip at the top is shown only when stages[2].value exceeds 99.
					if (stages[2].value > 99) {
						graphics.setColor(0);
						graphics.fillRect(0, 0, screenWidth, 30);
						graphics.setColor(16777215);
						graphics.drawString("\u6309\u53f3\u8f6f\u952e\u53ef\u8df3\u8fc7\u6b64\u5267\u60c5",
								screenWidth >> 1, 2, 17);
					}

					// Slash effect in a 16×16 window above actor anchorX. slashImage is a sheet of
					// 16 px cells: animRow picks the row, and the column changes every 3 frames.
					// attackFrame is incremented before the test, so starting from 0 the first
					// column shows for 2 frames and columns 1–5 for 3 frames each. From
					// attackFrame 18 on nothing is drawn, and this code does not reset it.
					if (browsing) {
						int frameW = 16;
						int frameH = 16;
						int frameX = actors[anchorX].screenX;
						int frameY = actors[anchorX].screenY - 16;

						graphics.setClip(frameX, frameY, frameW, frameH);
						attackFrame++;
						if (attackFrame < 3) {
							// The clip stays fixed on the window while the sheet is shifted left
							// by frameW per column, so only the wanted cell shows.
							graphics.drawImage(slashImage, frameX, frameY - frameH * animRow, 0);
						} else if (attackFrame < 6) {
							graphics.drawImage(slashImage, frameX - frameW, frameY -
									frameH * animRow, 0);
						} else if (attackFrame < 9) {
							graphics.drawImage(slashImage, frameX - frameW * 2, frameY -
									frameH * animRow, 0);
						} else if (attackFrame < 12) {
							graphics.drawImage(slashImage, frameX - frameW * 3, frameY -
									frameH * animRow, 0);
						} else if (attackFrame < 15) {
							graphics.drawImage(slashImage, frameX - frameW * 4, frameY -
									frameH * animRow, 0);
						} else if (attackFrame < 18) {
							graphics.drawImage(slashImage, frameX - frameW * 5, frameY -
									frameH * animRow, 0);
						}
					}

					graphics.setClip(0, 0, screenWidth, screenHeight);
					// The dialog box holds two text rows: the top row at screenHeight - 2 ×
					// lineHeight - 8 and the bottom row at screenHeight - lineHeight - 8.
					// dialogLines is paged two lines per page, and pageIndex selects the page.
					drawDialogBox(graphics, 0, screenHeight - 2 * lineHeight - 15, screenWidth - 1,
							15 + 2 * lineHeight, inputCode);

					graphics.setColor(0);
					// With a single line, i is 0 and the y formula becomes screenHeight - 2 ×
					// lineHeight - 8, the top row.
					if (dialogLines.length < 2) {
						for (int i = 0; i < dialogLines.length; i++) {
							drawText(graphics, dialogLines[i], textX, screenHeight - 8
									+ (i - 2) * lineHeight, 0, 14269306);

							if (splitWrapKinds != null) {
								// Highlighted words are drawn over the plain text in another
								// colour. startRows[k] is the dialogLines row where word k starts,
								// and splitStarts[k] is its character offset in the whole text, so
								// splitStarts - startRows × lineChars is its column. With
								// lineChars 14, splitStarts 17 and startRows 1, the column is 3
								// and x = textX + 3 × charWidth.
								drawText(graphics, splitLabels[0], textX
										+ (splitStarts[0] - startRows[0] * lineChars) * charWidth,
										screenHeight - 2 * lineHeight - 8, 0, 389595);

								// At most two highlighted words are supported: index 0 always,
								// index 1 when splitWrapKinds has a second entry.
								if (splitWrapKinds.length > 1) {
									drawText(graphics, splitLabels[1], textX
											+ (splitStarts[1] - startRows[1] * lineChars) * charWidth,
											screenHeight - 2 * lineHeight - 8, 0, 389595);
								}
							}
						}
					} else if (pageIndex == dialogLines.length >> 1) {
						if (dialogLines.length % 2 == 0) {
							drawText(graphics, dialogLines[pageIndex * 2], textX,
									screenHeight - 2 * lineHeight - 8, 0, 14269306);
							drawText(graphics, dialogLines[pageIndex * 2 + 1], textX,
									screenHeight - lineHeight - 8, 0, 14269306);
						} else {
							// An odd line count leaves one line on the last page, so only the top
							// row is drawn.
							drawText(graphics, dialogLines[pageIndex * 2], textX, screenHeight
									- 2 * lineHeight - 8, 0, 14269306);

							if (splitWrapKinds != null) {
								// On that last page a word is drawn either whole, when it starts
								// on this page (splitWrapKinds 0), or as the tail of a word that
								// wrapped from the previous page (splitWrapKinds 2).
								if (splitWrapKinds[0] == 0 && startRows[0] / 2 == pageIndex) {
									drawText(graphics, splitLabels[0], textX
											+ (splitStarts[0] - startRows[0] * lineChars)
											* charWidth, screenHeight
											- 2 * lineHeight - 8, 0, 389595);
								} else if (splitWrapKinds[0] == 2
										&& startRows[0] / 2 + 1 == pageIndex) {
									// The tail is the part that did not fit on the previous row:
									// it starts at lineChars - column. With lineChars 14, column
									// 11 and a 5-character word, substring(3) lands here at the
									// left edge.
									drawText(graphics, splitLabels[0]
											.substring(lineChars
													- (splitStarts[0] - startRows[0]
													* lineChars)), textX, screenHeight
											- 2 * lineHeight - 8, 0, 389595);
								}

								if (splitWrapKinds.length > 1) {
									if (splitWrapKinds[1] == 0 && startRows[1] / 2 == pageIndex) {
										drawText(graphics, splitLabels[1], textX
												+ (splitStarts[1] - startRows[1] * lineChars)
												* charWidth, screenHeight
												- 2 * lineHeight - 8, 0, 389595);
									} else if (splitWrapKinds[1] == 2
											&& startRows[1] / 2 + 1 == pageIndex) {
										drawText(graphics, splitLabels[1]
												.substring(lineChars
														- (splitStarts[1] - startRows[1]
														* lineChars)),
												textX, screenHeight
												- 2 * lineHeight - 8, 0, 389595);
									}
								}
							}
						}
					} else {
						drawText(graphics, dialogLines[pageIndex * 2], textX, screenHeight
								- 2 * lineHeight - 8, 0, 14269306);
						drawText(graphics, dialogLines[pageIndex * 2 + 1], textX, screenHeight
								- lineHeight - 8, 0, 14269306);

						if (splitWrapKinds != null) {
							// A word's page is startRows / 2, and its row on that page is
							// startRows % 2 (0 = top row, 1 = bottom row).
							if (startRows[0] / 2 == pageIndex) {
								if (splitWrapKinds[0] == 0) {
									if (startRows[0] % 2 == 0) {
										drawText(graphics, splitLabels[0], textX
												+ (splitStarts[0] - startRows[0] * lineChars)
												* charWidth, screenHeight
												- 2 * lineHeight - 8, 0, 389595);
									} else {
										drawText(graphics, splitLabels[0], textX
												+ (splitStarts[0] - startRows[0] * lineChars)
												* charWidth, screenHeight
												- lineHeight - 8, 0, 389595);
									}
								} else if (splitWrapKinds[0] == 1) {
									// Word wraps from the first line onto the second
									drawText(graphics, splitLabels[0].substring(0, lineChars
											- (splitStarts[0] - startRows[0] * lineChars)), textX
											+ (splitStarts[0] - startRows[0] * lineChars)
											* charWidth, screenHeight
											- 2 * lineHeight - 8, 0, 389595);
									drawText(graphics, splitLabels[0].substring(lineChars
											- (splitStarts[0] - startRows[0] * lineChars)), textX,
											screenHeight - lineHeight - 8, 0, 389595);
								} else if (splitWrapKinds[0] == 2) {
									// splitWrapKinds 2 means the word starts on the bottom row. Only
									// the head is drawn on this page, and the tail goes to the top
									// row of the next page.
									drawText(graphics, splitLabels[0].substring(0, lineChars
											- (splitStarts[0] - startRows[0]
											* lineChars)), textX
											+ (splitStarts[0] - startRows[0]
											* lineChars)
											* charWidth, screenHeight
											- lineHeight - 8, 0, 389595);
								}
							} else if (startRows[0] / 2 + 1 == pageIndex && splitWrapKinds[0] == 2) {
								// The next page shows the tail of a word that wrapped from the
								// bottom row of the previous page.
								drawText(graphics, splitLabels[0]
										.substring(lineChars - (splitStarts[0] - startRows[0]
										* lineChars)), textX, screenHeight
										- 2 * lineHeight - 8, 0, 389595);
							}

							if (splitWrapKinds.length > 1) {
								if (startRows[1] / 2 == pageIndex) {
									if (splitWrapKinds[1] == 0) {
										if (startRows[1] % 2 == 0) {
											drawText(graphics, splitLabels[1], textX
													+ (splitStarts[1] - startRows[1]
													* lineChars)
													* charWidth, screenHeight
													- 2 * lineHeight - 8, 0, 389595);
										} else {
											drawText(graphics, splitLabels[1], textX
													+ (splitStarts[1] - startRows[1]
													* lineChars)
													* charWidth, screenHeight
													- lineHeight - 8, 0, 389595);
										}
									} else if (splitWrapKinds[1] == 1) {
										drawText(graphics, splitLabels[1].substring(0,
												lineChars - (splitStarts[1]
												- startRows[1] * lineChars)), textX
												+ (splitStarts[1] - startRows[1]
												* lineChars)
												* charWidth, screenHeight
												- 2 * lineHeight - 8, 0, 389595);
										drawText(graphics, splitLabels[1].substring(lineChars
												- (splitStarts[1]
												- startRows[1] * lineChars)), textX,
												screenHeight - lineHeight - 8, 0, 389595);
									} else if (splitWrapKinds[1] == 2) {
										drawText(graphics, splitLabels[1].substring(0,
												lineChars - (splitStarts[1]
												- startRows[1] * lineChars)),
												textX
												+ (splitStarts[1] - startRows[1]
												* lineChars)
												* charWidth, screenHeight
												- lineHeight - 8, 0, 389595);
									}
								} else if (startRows[1] / 2 + 1 == pageIndex
										&& splitWrapKinds[1] == 2) {
									drawText(graphics, splitLabels[1]
											.substring(lineChars - (splitStarts[1] - startRows[1]
											* lineChars)), textX, screenHeight
											- 2 * lineHeight - 8, 0, 389595);
								}
							}
						}
					}

					// Speaker name in its own color
					if (pageIndex == 0) {
						// The speaker name is the prefix up to and including the full-width colon,
						// redrawn in its own colour over line 0. With no colon, indexOf returns -1
						// and substring(0, 0) draws nothing.
						drawText(graphics, dialogLines[0].substring(0, dialogLines[0].indexOf("\uff1a") + 1),
								textX, screenHeight - 2 * lineHeight - 8, 0, 16690178);
					}
				}

				// Letterbox opening
				else if (currentScreen == 13) {
					// Letterbox: during frames 0–49 the bars grow by 1 px each frame from top and
					// bottom. Until frame 89 they are held at 50 px with centred text. From 90 to
					// 119 the stat is adjusted and the screen moves to 42. Only the first phase
					// advances frameCounter in this branch.
					if (frameCounter < 50) {
						frameCounter++;
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.setColor(0);
						graphics.fillRect(0, 0, screenWidth, frameCounter);
						graphics.fillRect(0, screenHeight - frameCounter, screenWidth, frameCounter);
					} else if (frameCounter < 90) {
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.setColor(0);
						graphics.fillRect(0, 0, screenWidth, 50);
						graphics.fillRect(0, screenHeight - 50, screenWidth, 50);
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.setColor(16777215);
						graphics.drawString("\u6211\u672c\u662f\u86c7\u5996...", screenWidth >> 1,
								screenHeight >> 1, 17);
					} else if (frameCounter < 120) {
						refillHp();
						currentScreen = 42;
					}
				}

				else {
					// On the remaining scene screens actors are updated inside paint(), so their
					// logic runs once per repaint. Screens -28, -33, 8 and 13 do not update them
					// here.
					for (int i = 0; i < actorCount; i++) {
						actors[i].updateAnimation();
					}
				}
				break;
			}

			// Timed message on black
			case -29: {
				// Same countdown and return rule as -28, but on a black screen without the scene.
				if (delay > 0) {
					delay--;
					graphics.setClip(0, 0, screenWidth, screenHeight);

					if (dialogText.length() < lineChars) {
						graphics.setColor(0);
						graphics.fillRect(0, 0, screenWidth, screenHeight);
						graphics.setColor(palette[cmdUp]);
						graphics.drawString(dialogText, screenWidth >> 1,
								(screenHeight - lineHeight >> 1) + 4, 17);
					} else {
						graphics.setColor(0);
						graphics.fillRect(0, 0, screenWidth, screenHeight);
						graphics.setColor(palette[cmdUp]);
						graphics.drawString(dialogText.substring(0, lineChars),
								screenWidth >> 1, (screenHeight - lineHeight >> 1) + 4, 17);
						graphics.drawString(dialogText.substring(lineChars,
								dialogText.length()), screenWidth >> 1,
								(screenHeight - lineHeight >> 1) + 4 + lineHeight, 17);
					}
				} else {
					delay = 0;
					setScriptState(3);
					currentScreen = returnState;
				}
				break;
			}

			// Scrolling story text
			case -27: {
				// Intro stages 0–4 all scroll dialogLines up 1 px per frame from textY, and each
				// stage ends on its own threshold.
				if (dialogChoice == 0) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);

					// In stage 0 the header area is cachedImages[0] plus cachedImages[1]. The
					// panel, black inset and clip all start below its combined height.
					drawPanel(graphics, 0, cachedImages[0].getHeight()
							+ cachedImages[1].getHeight(), screenWidth,
							screenHeight - (cachedImages[0].getHeight()
									+ cachedImages[1].getHeight()), true);

					graphics.setColor(0);
					graphics.fillRect(5, cachedImages[0].getHeight()
							+ cachedImages[1].getHeight() + 5,
							screenWidth - 9, screenHeight
							- (cachedImages[0].getHeight()
									+ cachedImages[1].getHeight()) - 9);

					graphics.drawImage(cachedImages[0], 0, 0, 0);

					Actor.drawScaled(graphics,
							cachedImages[1],
							true,
							"0.5",
							0,
							0,
							cachedImages[1].getWidth(),
							cachedImages[1].getHeight(),
							screenWidth >> 1,
							cachedImages[0].getHeight(),
							17);

					graphics.setColor(16777215);
					graphics.setClip(0, cachedImages[0].getHeight()
							+ cachedImages[1].getHeight() + 7,
							screenWidth, screenHeight
									- (cachedImages[0].getHeight()
									+ cachedImages[1].getHeight()) - 12);

					for (int i = 0; i < dialogLines.length; i++) {
						graphics.drawString(dialogLines[i], screenWidth >> 1, i * lineHeight
								+ textY, 17);
					}

					textY--;
					// The stage ends when the bottom of the text rises above the bottom of the
					// header. With 10 lines of 16 px and an 80 px header, that happens once textY
					// < -80.
					if (dialogLines.length * lineHeight + textY < cachedImages[0].getHeight()
							+ cachedImages[1].getHeight()) {
						// cachedImages is cleared here, before the end of the frame. That only
						// holds because nothing below this point in the frame reads it.
						overlay = null;
						cachedImages = null;
						enterGame((byte) 0);
					}

					graphics.setClip(0, 0, screenWidth, screenHeight);
					// Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT. charMapEnabled == 1 moves
					// this soft-key icon to the left corner.
					if (charMapEnabled == 1) {
						graphics.drawImage(noIcon, 0, screenHeight, 36);
					} else {
						graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
					}
				} else if (dialogChoice == 1) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
					graphics.setColor(0);
					graphics.fillRect(5, 5, screenWidth - 9, screenHeight - 9);
					graphics.setColor(16777215);
					graphics.setClip(5, 35, screenWidth - 9, screenHeight - 9 - 35);
					for (int i = 0; i < dialogLines.length; i++) {
						graphics.drawString(dialogLines[i], screenWidth >> 1, i * lineHeight
								+ textY, 17);
					}
					textY--;
					// Stages 1, 3 and 4 end once the whole text has scrolled above the top of the
					// screen (text bottom < 0).
					if (dialogLines.length * lineHeight + textY < 0) {
						setScriptState(3);
						startScript(currentPack, "/gm1.s");
					}
					graphics.setClip(0, 0, screenWidth, screenHeight);
					if (charMapEnabled == 1) {
						graphics.drawImage(noIcon, 0, screenHeight, 36);
					} else {
						graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
					}
				} else if (dialogChoice == 2) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					// Stage 2 centres images and text vertically. With a 208 px screen and 120 px
					// of images, topY = 44.
					int topY = (screenHeight - (cachedImages[1].getHeight()
							+ cachedImages[0].getHeight())) / 2;
					graphics.drawImage(cachedImages[0], 0, topY, 0);
					Actor.drawScaled(graphics,
							cachedImages[1],
							true,
							"0.5",
							0,
							0,
							cachedImages[1].getWidth(),
							cachedImages[1].getHeight(),
							screenWidth >> 1,
							topY + cachedImages[0].getHeight(),
							17);
					graphics.setColor(16777215);
					graphics.setClip(0, topY + cachedImages[1].getHeight()
							+ cachedImages[0].getHeight() + 1, screenWidth, screenHeight);
					for (int i = 0; i < dialogLines.length; i++) {
						graphics.drawString(dialogLines[i], screenWidth >> 1, i * lineHeight
								+ textY, 17);
					}
					textY--;
					// The threshold is the space left below the images. With the numbers above,
					// the stage ends when the text bottom rises above 208 - 120 - 44 = 44.
					if (dialogLines.length * lineHeight + textY < screenHeight - (cachedImages[1].getHeight()
							+ cachedImages[0].getHeight()) - topY) {
						startScene(3);
					}
					graphics.setClip(0, 0, screenWidth, screenHeight);
					if (charMapEnabled == 1) {
						graphics.drawImage(noIcon, 0, screenHeight, 36);
					} else {
						graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
					}
				} else if (dialogChoice == 3) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
					graphics.setColor(0);
					graphics.fillRect(5, 5, screenWidth - 9, screenHeight - 9);
					graphics.setColor(16777215);
					graphics.setClip(5, 35, screenWidth - 9, screenHeight - 9 - 35);
					for (int i = 0; i < dialogLines.length; i++) {
						graphics.drawString(dialogLines[i], screenWidth >> 1, i * lineHeight
								+ textY, 17);
					}

					textY--;
					if (dialogLines.length * lineHeight + textY < 0) {
						// Images are released before enterGame(2) so the next stage starts without
						// them.
						overlay = null;
						cachedImages = null;
						setScriptState(3);
						enterGame((byte) 2);
					}
					graphics.setClip(0, 0, screenWidth, screenHeight);
					if (charMapEnabled == 1) {
						graphics.drawImage(noIcon, 0, screenHeight, 36);
					} else {
						graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
					}
				} else if (dialogChoice == 4) {
					graphics.setColor(0);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
					graphics.setColor(0);
					graphics.fillRect(5, 5, screenWidth - 9, screenHeight - 9);
					graphics.setColor(16777215);
					graphics.setClip(5, 35, screenWidth - 9, screenHeight - 9 - 35);
					for (int i = 0; i < dialogLines.length; i++) {
						graphics.drawString(dialogLines[i], screenWidth >> 1, i * lineHeight
								+ textY, 17);
					}
					textY--;
					if (dialogLines.length * lineHeight + textY < 0) {
						// Stage 4 resets the game state before the main menu is entered.
						clearGameState(true);
						showMainMenu();
					}
					graphics.setClip(0, 0, screenWidth, screenHeight);
					if (charMapEnabled == 1) {
						graphics.drawImage(noIcon, 0, screenHeight, 36);
					} else {
						graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
					}
				}
				break;
			}

			// Item synthesis
			case -25:
			case -24:
			case -23:
			case -22:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 81: {
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
				drawPanel(graphics, 40, 5, screenWidth - 80, 25, false);
				drawText(graphics, "\u7269\u54c1\u5408\u6210", screenWidth - 4 * charWidth >> 1, 7, 0, 16168747);

				int startX = 17;
				int startY = 40;
				// Slots 0 and 1 are the two ingredients from forgeItems, and slots 2–5 are four bag
				// slots 18 px apart, centred as a 72 px block. On a 176 px screen the bag slots
				// sit at x = 52, 70, 88 and 106.
				int[] slotX = {
						startX + 20, startX + 106,
						screenWidth - 72 >> 1, (screenWidth - 72 >> 1) + 18,
						(screenWidth - 72 >> 1) + 36, (screenWidth - 72 >> 1) + 54};

				int[] slotY = {
						startY + 20, startY + 20,
						screenHeight - 22, screenHeight - 22,
						screenHeight - 22, screenHeight - 22};

				int slotIdx = 0;
				Object obj = null;
				byte[] forgeSlots = forgeItems;

				drawPanel(graphics, startX, startY, screenWidth - 2 * startX, 131, false);

				// The prompt and soft-key label appear only when both ingredient slots hold an
				// item.
				if (forgeItems[0] > 0 && forgeItems[1] > 0) {
					graphics.setColor(16168747);
					graphics.drawString("\u8bf7\u6309\u5de6\u8f6f\u952e", screenWidth >> 1, slotX[0] + 45, 17);
					graphics.drawString("\u8fdb\u884c\u5408\u6210", screenWidth >> 1, slotX[0] + 45 + lineHeight, 17);
					drawSoftKeyLabel(graphics, "\u5408\u6210", charMapEnabled != 1);
				}

				for (byte i = 0; i < slotX.length; i++) {
					drawSlot(graphics, slotX[i], slotY[i]);
					// Item ids are 1-based, and 0 means empty: an id indexes animFrames directly
					// and cardNames at id - 1. bagItems is read from index 0, so it must already
					// hold the visible window of the bag.
					if (i < 2 && forgeSlots[i] >= 1 || i >= 2 && bagItems[i - 2] >= 1) {
						byte itemId;
						if (i < 2 && forgeSlots[i] >= 1) {
							itemId = forgeSlots[i];
						} else {
							itemId = bagItems[i - 2];
						}
						graphics.drawImage(itemImages[itemId], slotX[i] + 1, slotY[i] + 1, 0);
					}
				}

				for (byte i = 0; i < slotX.length; i++) {
					// cursorCol < 2 puts the cursor on an ingredient slot. Otherwise it is in the
					// bag row, and bagCursor - bagScroll (0–3) gives its position there.
					if (cursorCol < 2 && i == cursorCol || cursorCol >= 2 && i
							== 2 + (bagCursor - bagScroll)) {
						if (currentScreen == 81) {
							// frameCounter / 3 % 3 gives a 0, 1, 2 vertical bob that changes every
							// 3 frames. Every pointer on these screens uses it.
							graphics.drawImage(pointerImage, slotX[i] + 10, slotY[i]
									+ frameCounter / 3 % 3, 0);
						}

						if (cursorCol >= 2 && bagItems[i - 2] > 0) {
							int color = 16777215;
							// selectedCell picks the name colour: 1 uses palette[2], 2–4 use fixed
							// colours, and any other value stays white.
							if (selectedCell == 1) {
								color = palette[2];
							} else if (selectedCell == 2) {
								color = 15267336;
							} else if (selectedCell == 3) {
								color = 5245424;
							} else if (selectedCell == 4) {
								color = 11143414;
							}

							drawText(graphics, cardNames[bagItems[i - 2] - 1],
									screenWidth - 4 * charWidth >> 1, screenHeight - 2
											* lineHeight - 7, 0, color);
						}
					}
				}

				if (currentScreen == 81) {
					if (bagCursor > 0) {
						drawArrow(graphics, slotX[2] - 25, slotY[5] + 4, 0, 0);
					}
					// Left arrow only when bagCursor > 0, right arrow only while bagCursor <
					// inventorySize - 1.
					if (bagCursor < inventorySize - 1) {
						drawArrow(graphics, slotX[5] + 30, slotY[5] + 4, 0, 1);
					}
				}

				if (currentScreen == -24 || currentScreen == -22 || currentScreen == -24) {
					// The option box is 4 characters wide and 4 lines tall, centred. With width
					// 176 and charWidth 12, dialogX = 64 and the box is 48 px wide.
					int dialogX = (screenWidth - 4 * charWidth) / 2;
					int dialogY = (screenHeight - 4 * lineHeight) / 2;
					drawPanel(graphics, dialogX, dialogY, screenWidth - 2 * dialogX, screenHeight - 2
							* dialogY, false);
					graphics.setColor(16777215);

					for (int i = 0; i < optionLines.length; i++) {
						// The option at menuIndex is drawn in the highlight colour, and the
						// pointer follows it on the right edge of the box.
						if (menuIndex == i) {
							drawText(graphics, optionLines[i], screenWidth - 2 * charWidth >> 1, dialogY
									+ lineHeight / 2 + i * lineHeight, 0, 16619776);
						} else {
							drawText(graphics, optionLines[i], screenWidth - 2 * charWidth >> 1, dialogY
									+ lineHeight / 2 + i * lineHeight, 0, 16777215);
						}
					}

					graphics.drawImage(pointerImage, screenWidth - dialogX - 20, dialogY
							+ lineHeight / 2 + menuIndex * lineHeight + frameCounter / 3 % 3, 0);
				} else if (currentScreen == -23 || currentScreen == -25) {
					int insetX = 30;
					int insetY = 30;

					drawPanel(graphics, insetX, insetY, screenWidth - 2 * insetX, screenHeight - 2
							* insetY, false);
					drawItemInfo(graphics, insetX + 15, 38);
				}

				// delay counts down only while one of these result screens is showing, so the
				// message lasts delay frames.
				if ((currentScreen == 35 || currentScreen == 37 || currentScreen == 32
						|| currentScreen == 36 || currentScreen == 33
						|| currentScreen == 34 || currentScreen == 31)
						&& delay > 0) {
					delay--;
					drawPanel(graphics, 0, screenHeight - lineHeight >> 1, screenWidth,
							lineHeight + 10, false);
					graphics.setColor(palette[cmdUp]);
					// Centring by length × charWidth assumes every character in dialogText is
					// charWidth wide.
					drawText(graphics, dialogText, screenWidth - dialogText.length() * charWidth >> 1,
							(screenHeight - lineHeight >> 1) + 4, 0, palette[cmdUp]);
				}

				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Bag grid: bag, bank deposit/withdraw and selling
			case -21:
			case -20:
			case -19:
			case -18:
			case -17:
			case -16:
			case -14:
			case -13:
			case 18:
			case 19:
			case 57:
			case 67:
			case 69:
			case 70:
			case 71:
			case 72:
			case 73: {
				int cellSize = 18;
				int boardX = 30;
				int boardY = 41;
				int gapX = 7;
				int gapY = 5;

				// The grid is 4×4 cells of 18 px with gaps of 7 px across and 5 px down, so it is
				// 4 × 18 + 3 × 7 = 93 px wide. On a 176 px screen gridLeft = (176 - 93) >> 1 = 41.
				int gridLeft = screenWidth - 4 * cellSize - 3 * gapX >> 1;
				int gridTop = boardY + 9;

				int[] cellX = new int[16];
				int[] cellY = new int[16];
				for (byte row = 0; row < 4; row++) {
					for (byte col = 0; col < 4; col++) {
						// Cells are numbered row-major: index = row × 4 + col.
						cellX[row * 4 + col * 1] = gridLeft + col * (cellSize + gapX);
						cellY[row * 4 + col * 1] = gridTop + row * (cellSize + gapY);
					}
				}

				drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
				// Screens 19, -13 and -14 use backdrop 2 instead of a title panel.
				if (currentScreen != 19 && currentScreen != -13 && currentScreen != -14) {
					drawPanel(graphics, 40, 5, screenWidth - 80, 25, false);
					int titleChars = 2;
					String title = "\u80cc\u5305";
					if (currentScreen != 57 && currentScreen != 71 && currentScreen != 70
							&& currentScreen != -16 && currentScreen != -17) {
						if (currentScreen != 69 && currentScreen != 72 && currentScreen != 73
								&& currentScreen != -18 && currentScreen != -19) {
							if (currentScreen == 67 || currentScreen == -20 || currentScreen == -21
									|| currentScreen == 18) {
								title = "\u51fa\u552e\u7269\u54c1";
								titleChars = 4;
							}
						} else {
							title = "\u94f6\u884c\u652f\u53d6";
							titleChars = 4;
						}
					} else {
						title = "\u5b58\u5165\u94f6\u884c";
						titleChars = 4;
					}
					drawText(graphics, title, screenWidth - titleChars * charWidth >> 1, 7, 0, 16168747);
				} else {
					drawMenuTabs(graphics, 2);
				}

				drawPanel(graphics, boardX, boardY, screenWidth - 2 * boardX, boardY + 65, true);

				int spare = 0;
				// The gold label and value are centred as one string, with the label taking the
				// first 3 character widths. For gold 1234 the block is 7 - 1 = 6 characters wide.
				drawText(graphics, "\u91d1\u5e01:",
						screenWidth
						- charWidth * (("\u91d1\u5e01:" + player.gold).length() - 1)
						>> 1, 7 + lineHeight, 0, 16168747);
				drawText(graphics, "" + player.gold,
						3 * charWidth + (screenWidth
						- charWidth * (("\u91d1\u5e01:" + player.gold).length() - 1)
						>> 1), 7 + lineHeight, 0, palette[2]);

				graphics.drawImage(thirtySixImage, screenWidth / 2 - 16, 2 * boardY + 70 + 5, 0);
				drawText(graphics, "" + itemCounts[0], screenWidth / 2 + 2, 2 * boardY + 70 + 5,
						0, palette[2]);

				for (int i = 0; i < 16; i++) {
					drawSlot(graphics, cellX[i], cellY[i]);

					// activeBlock holds the 16 cells of the visible page. 0 is empty, and an id
					// indexes animFrames and cardNames[id - 1].
					if (activeBlock[i] > 0) {
						byte cellItem = activeBlock[i];
						graphics.drawImage(itemImages[cellItem], cellX[i] + 1, cellY[i] + 1, 0);
					}

					// bagScroll counts rows here, so the cursor cell is bagCursor - bagScroll × 4.
					// With bagCursor 9 and bagScroll 1, that is cell 5 (row 1, column 1).
					if (bagCursor - bagScroll * 4 == i) {
						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawImage(pointerImage, cellX[i] + 10, cellY[i]
								+ frameCounter / 3 % 3, 0);

						if (activeBlock[i] > 0) {
							int cellColor = 16777215;
							if (selectedCell == 1) {
								cellColor = palette[2];
							} else if (selectedCell == 2) {
								cellColor = 15267336;
							} else if (selectedCell == 3) {
								cellColor = 5245424;
							} else if (selectedCell == 4) {
								cellColor = 11143414;
							}

							drawText(graphics, cardNames[activeBlock[i] - 1],
									screenWidth - cardNames[activeBlock[i] - 1].length() * charWidth >> 1,
									screenHeight - 2 * lineHeight, 0, cellColor);
						}
					}
				}

				if (currentScreen == 19 || currentScreen == 57 || currentScreen == 69
						|| currentScreen == 67) {
					// Up arrow once the cursor is below the first row (bagCursor > 3), down arrow
					// while bagCursor < 32.
					if (bagCursor > 3) {
						drawArrow(graphics, cellX[3] + 54, cellY[0] + 4, 0, 2);
					}
					if (bagCursor < 32) {
						drawArrow(graphics, cellX[3] + 54, cellY[15] + 4, 0, 3);
					}
				}

				// -13, -16, -18 and -20 show the option box. -14, -17, -19 and -21 show item info.
				// 18 and 70–73 show a result banner.
				if (currentScreen == -13 || currentScreen == -16 || currentScreen == -18
						|| currentScreen == -20) {
					int dialogX = (screenWidth - 4 * charWidth) / 2;
					int dialogY = (screenHeight - 4 * lineHeight) / 2;
					drawPanel(graphics, dialogX, dialogY, screenWidth - 2 * dialogX, screenHeight - 2
							* dialogY, false);
					graphics.setColor(16777215);

					for (int i = 0; i < optionLines.length; i++) {
						if (menuIndex == i) {
							drawText(graphics, optionLines[i], screenWidth - 2 * charWidth >> 1, dialogY
									+ lineHeight / 2 + i * lineHeight, 0, 16619776);
						} else {
							drawText(graphics, optionLines[i], screenWidth - 2 * charWidth >> 1, dialogY
									+ lineHeight / 2 + i * lineHeight, 0, 16777215);
						}
					}

					graphics.drawImage(pointerImage, screenWidth - dialogX - 20, dialogY
							+ lineHeight / 2 + menuIndex * lineHeight + frameCounter / 3 % 3, 0);
				} else if (currentScreen != -14 && currentScreen != -17 && currentScreen != -19
						&& currentScreen != -21) {
					if (currentScreen == 18 || currentScreen == 71 || currentScreen == 72
							|| currentScreen == 70 || currentScreen == 73) {
						drawPanel(graphics, screenWidth - buttonWidth - 10 >> 1,
								screenHeight - buttonHeight, buttonWidth + 7, buttonHeight, false);
						graphics.setColor(16777215);
						String status = "\u4ea4\u6613\u6210\u529f";

						if (currentScreen == 71) {
							status = "\u5b58\u50a8\u6210\u529f";
						} else if (currentScreen == 70) {
							status = "\u94f6\u884c\u7a7a\u95f4\u5df2\u6ee1";
						} else if (currentScreen == 72) {
							status = "\u652f\u53d6\u6210\u529f";
						} else if (currentScreen == 73) {
							status = "\u80cc\u5305\u5df2\u6ee1";
						}

						graphics.drawString(status, screenWidth >> 1,
								screenHeight - buttonHeight + 2, 17);
					}
				} else {
					int insetX = 30;
					int insetY = 30;
					drawPanel(graphics, insetX, insetY, screenWidth - 2 * insetX, screenHeight - 2
							* insetY, false);
					drawItemInfo(graphics, insetX + 15, 38);
				}

				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Skill preview
			case -15: {
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, false);
				drawPanel(graphics, 40, 5, screenWidth - 80, 25, false);
				drawText(graphics, "\u6280\u80fd", screenWidth - 2 * charWidth >> 1, 7, 0, 16168747);

				int startX = 15;
				int startY = 60;

				// heroSkillNames[menuIndex] is the title above the preview box.
				drawText(graphics, heroSkillNames[menuIndex], screenWidth - 4 * charWidth >> 1, startY
						- lineHeight - 2, 0, palette[2]);

				drawPanel(graphics, startX, startY, screenWidth - 2 * startX, 106, false);
				graphics.drawImage(equipmentImage, startX + 3, startY + 3, 0);

				// The preview sprite uses the player's sprite sheet and advances one step on each
				// frame this screen is drawn.
				sprites[0].drawFrame(graphics, player.image, screenWidth - 30 >> 1, 120,
						sprites[0].frameData[sprites[0].sequence][sprites[0].frame * 2], 1);
				advanceAnimation(sprites[0]);

				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Equipment slots
			case -12:
			case -11:
			case -10:
			case 17:
			case 78:
			case 79:
			case 80: {
				drawMenuTabs(graphics, 1);

				int startX = 17;
				int startY = 40;
				// Slots 0–4 are equipment from deckSlots, and slots 5–8 are four bag slots laid
				// out as on the synthesis screen.
				int[] slotX = {
						startX + 20, startX + 106,
						startX + 20, startX + 106,
						startX + 63,
						screenWidth - 72 >> 1,
						(screenWidth - 72 >> 1) + 18, (screenWidth - 72 >> 1) + 36, (screenWidth - 72 >> 1) + 54};

				// Wider screens shift the equipment slots down and right
				if (screenWidth == 240) {
					// This shift must stay ahead of the slotY initialiser, because slotY captures
					// startY. Only the five equipment slots move right.
					startY += 30;
					for (int i = 0; i < 5; i++) {
						slotX[i] += 35;
					}
				}

				int[] slotY = {
						startY + 20, startY + 20,
						startY + 64, startY + 64,
						startY + 105,
						screenHeight - 22, screenHeight - 22, screenHeight - 22, screenHeight - 22};

				int slotIdx = 0;
				Object obj = null;
				byte[] deck = deckSlots;

				drawPanel(graphics, startX, startY, screenWidth - 2 * startX, 131, false);
				graphics.drawImage(equipmentImage, screenWidth >> 1, startY + 5, 17);

				for (byte i = 0; i < slotX.length; i++) {
					drawSlot(graphics, slotX[i], slotY[i]);

					// Same 1-based id rule as synthesis, with the bag window offset by 5 instead
					// of 2.
					if (i < 5 && deck[i] >= 1 || i >= 5 && bagItems[i - 5] >= 1) {
						byte itemId;
						if (i < 5 && deck[i] >= 1) {
							itemId = deck[i];
						} else {
							itemId = bagItems[i - 5];
						}
						graphics.drawImage(itemImages[itemId], slotX[i] + 1, slotY[i] + 1, 0);
					}
				}

				for (byte i = 0; i < slotX.length; i++) {
					// cursorCol < 5 selects an equipment slot. Otherwise bagCursor - bagScroll
					// picks one of the four bag slots.
					if (cursorCol < 5 && i == cursorCol || cursorCol >= 5 && i
							== 5 + (bagCursor - bagScroll)) {
						graphics.drawImage(pointerImage, slotX[i] + 10, slotY[i]
								+ frameCounter / 3 % 3, 0);

						if (cursorCol >= 5 && bagItems[i - 5] > 0) {
							int color = 16777215;
							if (selectedCell == 1) {
								color = palette[2];
							} else if (selectedCell == 2) {
								color = 15267336;
							} else if (selectedCell == 3) {
								color = 5245424;
							} else if (selectedCell == 4) {
								color = 11143414;
							}

							drawText(graphics, cardNames[bagItems[i - 5] - 1],
									screenWidth - cardNames[bagItems[i - 5] - 1].length()
											* charWidth >> 1, screenHeight
											- 2 * lineHeight - 7, 0, color);
						}
					}
				}

				if (currentScreen == 17) {
					if (bagCursor > 0) {
						drawArrow(graphics, slotX[5] - 25, slotY[5] + 4, 0, 0);
					}
					if (bagCursor < inventorySize - 1) {
						drawArrow(graphics, slotX[8] + 30, slotY[5] + 4, 0, 1);
					}
				}

				if (currentScreen == -11 || currentScreen == -10) {
					int dialogX = (screenWidth - 4 * charWidth) / 2;
					int dialogY = (screenHeight - 4 * lineHeight) / 2;
					// Same centred 4-character option box as the bag screens, but drawn with the
					// other panel style (last argument true).
					drawPanel(graphics, dialogX, dialogY, screenWidth - 2 * dialogX, screenHeight - 2
							* dialogY, true);
					graphics.setColor(16777215);

					for (int i = 0; i < optionLines.length; i++) {
						if (menuIndex == i) {
							drawText(graphics, optionLines[i], screenWidth - 2 * charWidth >> 1, dialogY
									+ lineHeight / 2 + i * lineHeight, 0, 16619776);
						} else {
							drawText(graphics, optionLines[i], screenWidth - 2 * charWidth >> 1, dialogY
									+ lineHeight / 2 + i * lineHeight, 0, 16777215);
						}
					}

					graphics.drawImage(pointerImage, screenWidth - dialogX - 20, dialogY
							+ lineHeight / 2 + menuIndex * lineHeight + frameCounter / 3 % 3, 0);
				} else if (currentScreen == -12) {
					int insetX = 30;
					int insetY = 30;

					drawPanel(graphics, insetX, insetY, screenWidth - 2 * insetX, screenHeight - 2
							* insetY, false);
					drawItemInfo(graphics, insetX + 15, 38);
				}

				if ((currentScreen == 78 || currentScreen == 79 || currentScreen == 80) && delay > 0) {
					delay--;
					drawPanel(graphics, 0, screenHeight - lineHeight >> 1, screenWidth,
							lineHeight + 10, false);
					graphics.setColor(palette[cmdUp]);
					drawText(graphics, dialogText, screenWidth - dialogText.length() * charWidth >> 1,
							(screenHeight - lineHeight >> 1) + 4, 0, palette[cmdUp]);
				}

				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Stat point reset
			case -4:
			case 74:
			case 75:
			case 76: {
				int panelX = 0;
				int panelY = 0;
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, panelX, panelY, screenWidth - 2 * panelX, screenHeight - 2
						* panelY, false);
				graphics.setColor(16777215);

				for (int i = 0; i < dialogLines.length; i++) {
					graphics.drawString(dialogLines[i], screenWidth >> 1, panelY + 10 + i
							* lineHeight, 17);
				}

				int unusedIdx = 0;
				// Reset cost = (sum of the five point stats + 1) × 400 + 4000. With 10 points
				// spent that is 11 × 400 + 4000 = 8400, and the cost is shown in red when gold is
				// below it.
				int cost = (player.stamina + player.spirit + player.strength
						+ player.wisdom + player.agility + 1) * 400 + 4000;

				graphics.setColor(16777215);
				if (player.gold < cost) {
					graphics.setColor(255, 0, 0);
				}
				graphics.drawString("\u9700\u8981\u82b1?" + cost, screenWidth >> 1,
						2 * panelY + 28 + lineHeight, 17);

				graphics.setColor(16777215);
				graphics.drawString("\u6301\u6709\u91d1?" + player.gold, screenWidth >> 1,
						2 * panelY + 28 + 2 * lineHeight, 17);

				// 74 shows the confirm button. 75, 76 and -4 show a result banner whose text
				// depends on the screen.
				if (currentScreen == 74) {
					drawPanel(graphics, panelX, panelY + screenHeight - 2 * panelY - lineHeight - 10,
							5 * charWidth, lineHeight + 10, true);
					graphics.setColor(16777215);
					graphics.drawString("\u51b3\u5b9a\u6e05\u6d17", 4, screenHeight - lineHeight - 4, 0);
				} else if (currentScreen == 75 || currentScreen == 76 || currentScreen == -4) {
					drawPanel(graphics, screenWidth - buttonWidth - 10 >> 1, screenHeight - 10 - buttonHeight,
							buttonWidth + 7, buttonHeight, false);
					String status = "\u91d1\u94b1\u4e0d\u8db3";

					if (currentScreen == 76) {
						status = "\u6d17\u70b9\u6210\u529f";
					} else if (currentScreen == -4) {
						status = "\u8bf7\u5148\u5c06\u88c5\u5907\u5378\u4e0b";
					}

					graphics.setColor(16777215);
					graphics.drawString(status, screenWidth >> 1, screenHeight - 10 - buttonHeight + 2, 17);
				}

				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Loading screen
			case 1:
				// Until loadingImage is set, these screens draw nothing.
				if (loadingImage != null) {
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					drawCentered(graphics, loadingImage);
				}
				break;

			// Title screen with menu strip
			case 2: {
				graphics.drawImage(titleImage, 0, 0, 0);

				int panelX = 38;
				int panelY = screenHeight - 70;

				// Two copies of modeImages[0] frame the strip, and the second one moves right with
				// menuTimer as it unrolls.
				graphics.drawImage(modeImages[0], panelX, panelY, 0);
				graphics.drawImage(modeImages[0], panelX + 7 + menuTimer, panelY, 0);

				// The strip unrolls until it is 115 pixels wide
				if (menuTimer < 115) {
					menuTimer += 2;
				}

				// The clip limits the strip to its current width, menuTimer pixels.
				graphics.setClip(panelX + 7, panelY, menuTimer, 90);
				drawPanel(graphics, panelX + 7, panelY + 3, menuTimer + 1, 60);

				graphics.drawImage(modeImages[1], panelX + 7 + 6, panelY + 9, 0);

				if (menuTimer >= 115) {
					// When the strip is fully open, a 17 px wide clip at column menuIndex shows
					// only that part of modeImages[2]. With menuIndex 2 the column starts at
					// panelX + 13 + 34.
					graphics.setClip(panelX + 7 + 6 + menuIndex * 17, panelY + 9, 17, 60);
					graphics.drawImage(modeImages[2], panelX + 7 + 6, panelY + 9, 0);
				}
				break;
			}

			// Scrollable text page
			case 3:
			case 44:
				graphics.setFont(textFont);
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);
				drawTextBlock(graphics, dialogLines, 0, 0, screenWidth, screenHeight);
				if (noIcon == null) {
					noIcon = loadImage("/no.png");
				}
				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				// Text scrolls 3 px per frame while a flag is held, and this code puts no limit on
				// textY.
				if (downPressed) {
					textY -= 3;
				} else if (upPressed) {
					textY += 3;
				}
				break;

			// Skill key binding
			case 4:
			case 40:
			case 46: {
				int marginX = 0;
				int marginY = 0;
				int iconX = screenWidth - marginX - 40 >> 1;
				int iconY = 10;
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, false);
				drawPanel(graphics, marginX, marginY, screenWidth - 2 * marginX, 77 - marginY, true);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawArrow(graphics, iconX - 15, 25, 0, 0);
				drawArrow(graphics, screenWidth - (iconX - 15) - marginX, 25, 0, 1);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, iconX, iconY, 40, 40, false);
				drawSlot(graphics, iconX + 2 + 9, iconY + 2 + 9);
				graphics.drawImage(skillIcons[menuIndex], iconX + 9 + 3, iconY + 9 + 3, 0);
				// hotkeys[menuIndex] indexes keyNumbers, and the digit drawn is the key bound
				// to this skill.
				drawNumber(graphics, "" + keyNumbers[hotkeys[menuIndex]], numberImage, iconX + 9 + 13,
						iconY + 9 + 13);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				int nameOffset = 0;
				// heroSkillNames holds two sets of five skill names. isMale selects the first set
				// (offset 0), otherwise names come from offset 5.
				if (!isMale) {
					nameOffset = 5;
				}
				drawText(graphics, heroSkillNames[menuIndex + nameOffset], (screenWidth - 4 * charWidth) / 2,
						iconY + 42, 0, palette[2]);
				drawPanel(graphics, marginX, 77, screenWidth - 2 * marginX, 40, false);
				if (currentScreen == 40) {
					// Bindable keys are 0, 1, 3, 7 and 9, shown 30 px apart. cursorCol indexes
					// this array.
					int[] keys = {0, 1, 3, 7, 9};
					int keyX = marginX + 4;
					int keyStep = 30;
					for (int i = 0; i < keys.length; i++) {
						drawNumber(graphics, "" + keys[i], numberImage, keyX + i * keyStep, 82);
						if (i == cursorCol) {
							graphics.setClip(0, 0, screenWidth, screenHeight);
							graphics.drawImage(pointerImage, keyX + i * keyStep, 83 + frameCounter / 3 % 3, 0);
						}
					}
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, marginX, 117, screenWidth - 2 * marginX, screenHeight - 77 + 40 - 4, false);
				if (currentScreen != 40 && currentScreen != 46) {
					if (currentScreen == 4) {
						String status = "\u8bbe\u7f6e\u6210\u529f";
						drawPanel(graphics, screenWidth - buttonWidth - 10 >> 1, screenHeight - 10 - buttonHeight,
								buttonWidth + 7, buttonHeight, false);
						graphics.setColor(16777215);
						graphics.drawString(status, screenWidth >> 1, screenHeight - 10 - buttonHeight + 2, 17);
					}
				} else {
					String label = "\u8fdb\u5165\u8bbe\u7f6e";
					int labelChars = 5;
					if (currentScreen == 40) {
						label = "\u8bbe\u7f6e";
						labelChars = 3;
					}
					drawPanel(graphics, marginX, marginY + screenHeight - 2 * marginY - lineHeight - 10,
							labelChars * charWidth, lineHeight + 10, false);
					graphics.setColor(16777215);
					graphics.drawString(label, 6, screenHeight - lineHeight - 6, 0);
					if (currentScreen == 46) {
						graphics.drawString("\u6309\u5de6\u8f6f\u952e\u53ef\u8fdb\u5165\u91cd\u65b0", screenWidth >> 1,
								screenHeight - 4 * lineHeight + 5, 17);
						graphics.drawString("\u8bbe\u7f6e\u6b64\u6280\u80fd\u952e\u4f4d\u754c\u9762", screenWidth >> 1,
								screenHeight - 3 * lineHeight + 5, 17);
					} else {
						graphics.drawString("\u6309\u5de6\u53f3\u952e\u9009\u62e9", screenWidth >> 1,
								screenHeight - 4 * lineHeight + 5, 17);
						graphics.drawString("\u6309\u201c\u8bbe\u7f6e\u201d\u786e\u5b9a", screenWidth >> 1,
								screenHeight - 3 * lineHeight + 5, 17);
					}
				}
				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Skill learning
			case 7:
			case 12:
			case 14:
			case 39:
			case 41:
			case 99: {
				int marginX = 0;
				int marginY = 0;
				int iconX = screenWidth - marginX - 40 >> 1;
				int iconY = 10;
				drawPanel(graphics, marginX, marginY, screenWidth - 2 * marginX, 77 - marginY, false);
				drawArrow(graphics, screenWidth - (iconX - 15) - marginX, 25, 0, 1);
				drawArrow(graphics, iconX - 30, 25, 0, 0);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, iconX, iconY, 40, 40, false);
				drawSlot(graphics, iconX + 2 + 9, iconY + 2 + 9);
				graphics.drawImage(skillIcons[menuIndex], iconX + 9 + 3, iconY + 9 + 3, 0);
				drawNumber(graphics, "" + keyNumbers[hotkeys[menuIndex]], numberImage, iconX + 9 + 13,
						iconY + 9 + 13);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				int nameOffset = 0;
				if (!isMale) {
					nameOffset = 5;
				}
				graphics.setColor(16777215);
				graphics.drawString(heroSkillNames[menuIndex + nameOffset], screenWidth >> 1, iconY + 42, 17);
				drawPanel(graphics, marginX, 77, screenWidth - 2 * marginX, 40, false);
				graphics.setColor(16777215);
				String description = null;
				switch (menuIndex) {
					case 0:
						description = "\u79ef\u84c4\u9b54\u529b\u8fdc\u7a0b\u7206\u53d1";
						break;
					case 1:
						description = "\u8ddf\u8e2a\u706b\u5c5e\u6027\u9b54\u6cd5";
						break;
					case 2:
						description = "\u4e3b\u89d2\u5468\u56f4\u65e0\u654c";
						break;
					case 3:
						description = "\u4e00\u5b9a\u65f6\u95f4\u63d0\u9ad8\u653b\u51fb";
						break;
					case 4:
						description = "\u77ac\u95f4\u7ed9\u4e88\u654c\u4eba\u5f3a\u5927\u653b\u51fb";
						break;
					default:
						break;
				}
				graphics.drawString(description, screenWidth >> 1, 85, 17);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, marginX, 117, screenWidth - 2 * marginX, screenHeight - 77 + 40 - 4, true);
				if (currentScreen == 39) {
					graphics.setColor(16777215);
					if (menuIndex < player.skillCount) {
						graphics.drawString("\u5df2\u5177\u6709\u6b64\u6280\u80fd ", screenWidth >> 1, 125, 17);
					} else {
						// requiredPoints is indexed by menuIndex. The prerequisite named is the
						// message just before this skill's name.
						int[] requiredPoints = {0, 7, 10, 12, 13};
						graphics.drawString("\u9700\u8981\u5177\u5907\u6280\u80fd "
								+ heroSkillNames[menuIndex + nameOffset - 1], screenWidth >> 1, 125, 17);
						graphics.drawString("\u9700\u8981\u6280\u80fd\u70b9\u6570 "
								+ requiredPoints[menuIndex], screenWidth >> 1, 125 + lineHeight, 17);
					}
				}
				if (currentScreen == 39) {
					if (charMapEnabled == 1) {
						// barImage takes the corner opposite noIcon, so both soft-key icons swap
						// together with charMapEnabled.
						graphics.drawImage(barImage, screenWidth, screenHeight, 40);
					} else {
						graphics.drawImage(barImage, 0, screenHeight, 36);
					}
					drawText(graphics, "\u5269\u4f59\u6280\u80fd\u70b9\u6570" + player.skillPoints,
							screenWidth - 7 * charWidth >> 1, screenHeight - lineHeight - 1, 0, palette[2]);
				} else if (currentScreen == 7 || currentScreen == 14 || currentScreen == 41
						|| currentScreen == 99 || currentScreen == 12) {
					String status = "\u5b66\u4e60\u6280\u80fd\u6210\u529f";
					// buttonWidth is a field. Setting it here changes the width later banners on
					// other screens use until it is set again.
					buttonWidth = 7 * charWidth;
					if (currentScreen == 41) {
						status = "\u6280\u80fd\u70b9\u6570\u4e0d\u8db3";
						buttonWidth = 7 * charWidth;
					} else if (currentScreen == 99) {
						status = "\u7b49\u7ea7\u4e0d\u591f";
						buttonWidth = 5 * charWidth;
					} else if (currentScreen == 14) {
						status = "\u672a\u5177\u6709\u524d\u4e00\u7b49\u7ea7\u6280\u80fd";
						buttonWidth = 10 * charWidth;
					} else if (currentScreen == 12) {
						status = "\u5df2\u5177\u6709\u6b64\u6280\u80fd";
						buttonWidth = 7 * charWidth;
					}
					drawPanel(graphics, screenWidth - buttonWidth - 10 >> 1, screenHeight - 10 - lineHeight,
							buttonWidth + 7, lineHeight + 4, false);
					graphics.setColor(16777215);
					graphics.drawString(status, screenWidth >> 1, screenHeight - 10 - lineHeight + 2, 17);
				}
				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Loading tips with progress bar
			case 9: {
				// On the first frame (needsRefresh false) a random tip from loadingTips is wrapped to
				// screenWidth - 10 and textY reset to 5. A null dialogLines triggers the same pick
				// again.
				if (!needsRefresh) {
					textY = 5;
					dialogLines = wrapText(loadingTips[randomInt(16)], screenWidth - 10, textFont, '\n');
					needsRefresh = true;
				}
				if (dialogLines == null) {
					dialogLines = wrapText(loadingTips[randomInt(16)], screenWidth - 10, textFont, '\n');
					textY = 5;
				}

				drawPanel(graphics, 0, 0, screenWidth, screenHeight, false);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.setColor(16777215);

				for (int i = 0; i < dialogLines.length; i++) {
					graphics.drawString(dialogLines[i], screenWidth >> 1, textY + i * lineHeight, 17);
				}

				// Progress bar grows from both sides at the bottom
				int progressWidth = loadingImages[0].getWidth();
				graphics.setClip(screenWidth - progressWidth >> 1,
						(screenHeight - loadingImages[0].getHeight() >> 1) + loadingImages[0].getHeight()
								/ 10 * menuIndex + 4, progressWidth, loadingImages[0].getHeight());

				// The bar is two 1 px strips at screenHeight - 10, each progressWidth / 10 ×
				// menuIndex wide. One grows right from screenWidth - progressWidth, the other
				// grows left from x = progressWidth. With a 100 px image and menuIndex 4, each
				// strip is 40 px.
				graphics.setClip(screenWidth - progressWidth, screenHeight - 10,
						progressWidth / 10 * menuIndex, 1);
				graphics.drawImage(loadingImages[0], screenWidth - progressWidth, screenHeight - 10, 0);
				graphics.setClip(progressWidth - progressWidth / 10 * menuIndex, screenHeight - 10,
						progressWidth / 10 * menuIndex, 1);
				graphics.drawImage(loadingImages[0], 0, screenHeight - 10, 0);
				break;
			}

			// Centered option list
			case 11: {
				// The list's arrow; the screens this menu is entered from may not have loaded it.
				if (pointerImage == null) {
					pointerImage = loadImage("/selarr.png");
				}
				drawMenuTabs(graphics, 4);

				int panelX = 20;
				int panelY = 40;

				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, panelX, panelY, screenWidth - 2 * panelX, screenHeight - 2
						* panelY, false);
				graphics.setColor(16777215);

				for (int i = 0; i < dialogLines.length; i++) {
					if (menuIndex == i) {
						// Lines are centred by character count, and the one at menuIndex is
						// highlighted.
						drawText(graphics, dialogLines[i], screenWidth - dialogLines[i].length() * charWidth >> 1,
								panelY + 20 + i * lineHeight, 0, 16619776);
					} else {
						drawText(graphics, dialogLines[i], screenWidth - dialogLines[i].length() * charWidth >> 1,
								panelY + 20 + i * lineHeight, 0, 16777215);
					}
				}

				graphics.drawImage(pointerImage, screenWidth - panelX - 40,
						panelY + menuIndex * lineHeight + lineHeight + frameCounter / 3 % 3, 0);
				break;
			}

			// Player status
			case 16: {
				int statGap = 2 * charWidth + 4;

				drawPanel(graphics, 0, 0, screenWidth, screenHeight, false);
				drawMenuTabs(graphics, menuIndex);

				int cardY = 37;
				int labelX = 72;
				int cardX = 11;

				// 240 px wide screens move the status card down 40 px.
				if (screenWidth == 240) {
					cardY = 77;
				}

				drawPanel(graphics, cardX, cardY, screenWidth - 2 * cardX, 50, false);
				graphics.drawImage(frameImage, cardX, cardY, 0);

				drawText(graphics, "\u5c0f\u9752", cardX + 2 + frameImage.getWidth(), cardY + 13, 0, 16777215);

				drawText(graphics, "\u7b49\u7ea7:", labelX - 19 + frameImage.getWidth(), cardY + 6, 0, 14202474);
				drawText(graphics, "" + player.level, labelX - 19 + frameImage.getWidth() + statGap,
						cardY + 6, 0, 16168747);

				// Experience as percent of the current level
				if (player.level == 1) {
					drawText(graphics, "\u7ecf\u9a8c:", labelX - 19 + frameImage.getWidth(),
							cardY + lineHeight + 6, 0, 14202474);
					drawText(graphics, "" + player.exp * 100 / expForLevel(player.level) + "%",
							labelX - 19 + frameImage.getWidth() + statGap, cardY + lineHeight + 6, 0, 16168747);
				} else {
					drawText(graphics, "\u7ecf\u9a8c:", labelX - 19 + frameImage.getWidth(),
							cardY + lineHeight + 6, 0, 14202474);
					drawText(graphics, "" + (player.exp - expForLevel(player.level - 1)) * 100
							/ (expForLevel(player.level) - expForLevel(player.level - 1)) + "%",
							labelX - 19 + frameImage.getWidth() + statGap, cardY + lineHeight + 6, 0, 16168747);
				}

				int rowY = cardY + frameImage.getHeight();
				drawPanel(graphics, cardX, rowY, screenWidth - 2 * cardX, 120, false);
				drawText(graphics, "\u751f\u547d:", cardX + 4, rowY + 4, 0, 14202474);
				drawText(graphics, "" + player.hp + "/" + player.maxHp,
						cardX + 2 + statGap, rowY + 4, 0, 16168747);

				drawText(graphics, "\u9b54\u529b:", cardX + 4, rowY + 4 + lineHeight, 0, 14202474);
				drawText(graphics, "" + player.mp + "/" + player.maxMp,
						cardX + statGap + 2, rowY + 6 + lineHeight, 0, 16168747);

				drawText(graphics, "\u653b\u51fb:", cardX + 4, rowY + 4 + 2 * lineHeight, 0, 14202474);
				drawText(graphics, "" + player.attack,
						cardX + 3 + statGap, rowY + 6 + 2 * lineHeight, 0, 16168747);

				drawText(graphics, "\u9632\u5fa1:", cardX + 4, rowY + 4 + 3 * lineHeight, 0, 14202474);
				drawText(graphics, "" + player.defense,
						cardX + 4 + statGap, rowY + 6 + 3 * lineHeight, 0, 16168747);

				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Chapter task details
			case 21: {
				int panelX = 10;
				int panelY = 60;
				int panelH = 140;

				String[] chapterTitles = {
						"\u521d\u7ae0\uff1a\u5f00\u5e97\u6563\u761f\u7bc7",
						"\u4e8c\u7ae0\uff1a\u521d\u9047\u4fa0\u5ba2\u7bc7",
						"\u4e09\u7ae0\uff1a\u5076\u9047\u5c0f\u8c46\u5b50\u7bc7",
						"\u56db\u7ae0\uff1a\u5415\u7956\u8bde\u8fb0\u7bc7",
						"\u4e94\u7ae0\uff1a\u7aef\u9633\u73b0\u5f62\u7bc7",
						"\u516d\u7ae0\uff1a\u6c34\u6f2b\u91d1\u5c71\u7bc7"};

				drawMenuTabs(graphics, 3);

				drawPanel(graphics, 10, 30, screenWidth - 20, 25, false);
				// bonusB is a 1-based chapter number into the six titles, and the title is centred
				// as 7 characters wide.
				drawText(graphics, chapterTitles[bonusB - 1], screenWidth - 7 * charWidth >> 1, 36, 0, 16168747);

				drawPanel(graphics, panelX, panelY, screenWidth - 2 * panelX, panelH, false);

				if (menuIndex == 0) {
					graphics.setClip(panelX, panelY + 3, screenWidth - 2 * panelX, panelH - 6);

					drawText(graphics, "\u4efb\u52a1\u8bf4\u660e:", panelX + 4, menuY + 2, 0, 16777215);

					graphics.setColor(14202474);
					for (int i = 0; i < dialogLines.length; i++) {
						graphics.drawString(dialogLines[i], panelX + 4, menuY + 2 + (i + 1) * lineHeight, 0);
					}

					drawText(graphics, "\u4efb\u52a1\u63d0\u793a:", panelX + 4,
							menuY + 2 + (1 + dialogLines.length) * lineHeight, 0, 16777215);

					for (int i = 0; i < labelTexts.length; i++) {
						if (posY == 0) {
							graphics.drawString(labelTexts[i], panelX + 4,
									menuY + 2 + (i + 2 + dialogLines.length) * lineHeight, 0);
						} else {
							graphics.drawString(labelTexts[i], panelX + 4,
									menuY + 2 + (i + 2 + dialogLines.length) * lineHeight, 0);
						}
					}

					// With posY 0 all hint lines share one colour. Otherwise the last line is
					// drawn again in green over the earlier drawing.
					if (posY == 0) {
						graphics.setColor(14202474);
						for (int i = 0; i < labelTexts.length; i++) {
							graphics.drawString(labelTexts[i], panelX + 4,
									menuY + 2 + (i + 2 + dialogLines.length) * lineHeight, 0);
						}
					} else {
						// The last hint line is shown in green
						graphics.setColor(14202474);
						for (int i = 0; i < labelTexts.length - 1; i++) {
							graphics.drawString(labelTexts[i], panelX + 4,
									menuY + 2 + (i + 2 + dialogLines.length) * lineHeight, 0);
						}
						graphics.setColor(0, 255, 0);
						graphics.drawString(labelTexts[labelTexts.length - 1], panelX + 4,
								menuY + 2 + (labelTexts.length - 1 + 2 + dialogLines.length) * lineHeight, 0);
					}

					drawText(graphics, "\u4efb\u52a1\u5956\u52b1:", panelX + 4,
							menuY + 2 + (labelTexts.length + 2 + dialogLines.length) * lineHeight, 0, 16777215);
					graphics.setColor(14202474);
					graphics.drawString("\u91d1\u5e01:" + bonusC, panelX + 4,
							menuY + 2 + (labelTexts.length + 3 + dialogLines.length) * lineHeight, 0);
					graphics.drawString("\u7ecf\u9a8c:" + bonusD, panelX + 4,
							menuY + 2 + (labelTexts.length + 4 + dialogLines.length) * lineHeight, 0);
					if (bonusE > 0) {
						graphics.drawString(cardNames[bonusE - 1], panelX + 4,
								menuY + 2 + (labelTexts.length + 5 + dialogLines.length) * lineHeight, 0);
					}

					if (downPressed) {
						menuY -= 5;
					} else if (upPressed) {
						menuY += 5;
					}
				} else if (menuIndex == 1) {
				}

				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Shop: weapons, armor and gems
			case 22:
			case 24:
			case 25:
			case 26:
			case 28:
			case 68: {
				if (currentScreen == 22 || currentScreen == 26 || currentScreen == 68 || currentScreen == 28
						|| currentScreen == 24 || currentScreen == 25) {
					int margin = 10;
					int boxY = 35;
					int rowX = margin + 5;
					int rowY = boxY + 1;
					int rowW = screenWidth - 2 * margin - 10;
					int rowH = 2 * lineHeight + 5;

					graphics.setClip(0, 0, screenWidth, screenHeight);

					String title = "\u8d2d\u4e70\u6b66\u5668";
					if (currentScreen == 24) {
						String armorTitle = "\u8d2d\u4e70\u9632\u5177";
					} else if (currentScreen == 25) {
						String gemTitle = "\u8d2d\u4e70\u5b9d\u77f3";
					}

					drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);

					byte itemId = 0;
					String tag = "";
					int pad = 0;
					int visibleRows = 3;

					// Three rows per page. Price = itemStats[id - 1][6] × 100, the level
					// requirement is [2], and the row's stat is [3]. A stat value of 12 gives a
					// price of 1200.
					for (int i = 0; i < visibleRows; i++) {
						drawPanel(graphics, rowX, rowY + i * rowH, rowW, rowH, false);
						drawSlot(graphics, rowX + 7, rowY + i * rowH + 10);

						// Row source: screen 22, or a result screen whose returnState is 22, lists
						// weaponShopItems[isMale ? 0 : 1][shopPage × 3 + i]. 24 lists armorShopItems, and 25
						// lists miscShopItems. Checking returnState lets result screens keep the
						// list of the shop they came from.
						if (currentScreen != 22 && returnState != 22 || currentScreen == 24 || currentScreen == 25) {
							if (currentScreen != 24 && returnState != 24 || currentScreen == 22 || currentScreen == 25) {
								if ((currentScreen == 25 || returnState == 25) && currentScreen != 22
										&& currentScreen != 24) {
									itemId = miscShopItems[i];
									tag = "\u5347\u7ea7\u7269\u54c1";
									if (itemId == 34) {
										tag = "\u56de\u57ce";
									}
								}
							} else {
								itemId = armorShopItems[i];
								tag = itemLabels[1];
							}
						} else {
							itemId = weaponShopItems[isMale ? 0 : 1][shopPage * 3 + i];
							tag = itemLabels[0];
						}

						graphics.drawImage(itemImages[itemId], rowX + 8, rowY + i * rowH + 11, 0);

						graphics.setColor(16777215);
						// Only the first two characters of the name are shown, so every card name
						// needs at least two characters.
						graphics.drawString(cardNames[itemId - 1].substring(0, 2), margin + 35,
								rowY + 2 + i * (rowH + 1), 0);

						if (currentScreen != 25 && returnState != 25) {
							graphics.drawString(tag + itemStats[itemId - 1][3], margin + 35,
									rowY + 2 + i * (rowH + 1) + lineHeight, 0);
							// The level requirement turns red when the player is below it, and the
							// price turns red when gold is short.
							if (player.level < itemStats[itemId - 1][2]) {
								graphics.setColor(16711680);
							}
							graphics.drawString("\u7b49\u7ea7" + itemStats[itemId - 1][2],
									margin + 35 + 4 * charWidth, rowY + 2 + i * (rowH + 1), 0);
						} else {
							graphics.drawString(tag, margin + 35, rowY + 2 + i * (rowH + 1) + lineHeight, 0);
						}

						graphics.setColor(16777215);
						if (player.gold < itemStats[itemId - 1][6] * 100) {
							graphics.setColor(16711680);
						}
						graphics.drawString("" + itemStats[itemId - 1][6] * 100, margin + 35 + 4 * charWidth,
								rowY + i * (rowH + 1) + 2 + lineHeight, 0);
					}

					if (currentScreen != 26 && currentScreen != 68 && currentScreen != 28) {
						// Only the weapon shop pages, and the button label depends on whether
						// shopPage is 0.
						if (currentScreen == 22) {
							drawPanel(graphics, margin + 10, boxY + rowY + 2 * rowH - 2 + lineHeight,
									4 * charWidth, lineHeight + 8, false);
							graphics.setColor(16777215);
							graphics.drawString(shopPage == 0 ? "\u4e0b\u4e00\u9875" : "\u4e0a\u4e00\u9875",
									margin + 10 + 4, boxY + rowY + 2 * rowH + 2 + lineHeight, 0);
						}
					} else {
						drawPanel(graphics, screenWidth - buttonWidth - 8 >> 1, screenHeight - 13 - buttonHeight,
								buttonWidth + 5, buttonHeight + 6, false);
						graphics.setColor(16777215);
						Object obj = null;
						String msg = "\u91d1\u94b1\u4e0d\u8db3";
						if (currentScreen == 28) {
							msg = "\u80cc\u5305\u5df2\u6ee1";
						} else if (currentScreen == 68) {
							msg = "\u8d2d\u4e70\u6210\u529f";
						}
						graphics.drawString(msg, screenWidth >> 1, screenHeight - 10 - buttonHeight + 2, 17);
					}

					graphics.setClip(0, 0, screenWidth, screenHeight);
					// The pointer is placed at row cursorCol, using the same row height as the
					// item panels.
					graphics.drawImage(pointerImage, margin + charWidth,
							boxY + cursorCol * rowH + lineHeight + frameCounter / 3 % 3, 0);
				}

				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Menu list
			case 23:
			case 53:
			case 54:
			case 56:
			case 58:
			case 61: {
				// The list panel runs from menuY to the bottom edge, and the line at menuIndex
				// uses palette[2].
				drawPanel(graphics, 0, menuY, screenWidth - 1, screenHeight - menuY - 1, true);

				graphics.setColor(16777215);

				for (int i = 0; i < dialogLines.length; i++) {
					drawText(graphics, dialogLines[i], 3, menuY + 2 + i * lineHeight, 0,
							menuIndex == i ? palette[2] : 14211288);
				}

				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(pointerImage, 4 * charWidth + 3,
						menuY + 2 + menuIndex * lineHeight + frameCounter / 3 % 3, 0);

				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}

				if (charMapEnabled == 1) {
					graphics.drawImage(barImage, screenWidth, screenHeight, 40);
				} else {
					graphics.drawImage(barImage, 0, screenHeight, 36);
				}
				break;
			}

			case 42:
				drawBlockFade(graphics, 0, 2);
				break;

			case 43:
				drawBlockFade(graphics, 1, 2);
				break;

			// Context prompt
			case 55:
			case 98: {
				drawPanel(graphics, 0, menuY, screenWidth - 1, screenHeight - menuY - 1, true);

				if (currentScreen == 55) {
					// With an active task only the first line is drawn, and the break leaves the
					// switch early.
					if (player.activeTask > 0) {
						drawText(graphics, dialogLines[0], 13, menuY + 12, 0, palette[2]);

						graphics.setClip(0, 0, screenWidth, screenHeight);
						graphics.drawImage(pointerImage, 4 * charWidth + 13,
								menuY + 12 + menuIndex * lineHeight + frameCounter / 3 % 3, 0);
						break;
					}
					drawText(graphics, dialogLines[0], 13, menuY + 2, 0, palette[2]);
					if (dialogLines.length > 1) {
						drawText(graphics, dialogLines[1], 13, menuY + 2 + lineHeight, 0, 13688285);
					}

					graphics.setClip(0, 0, screenWidth, screenHeight);
					graphics.drawImage(pointerImage, 6 * charWidth + 13,
							menuY + 2 + menuIndex * lineHeight + frameCounter / 3 % 3, 0);
					break;
				}

				drawText(graphics, dialogLines[0], (screenWidth - dialogLines[0].length() * charWidth) / 2,
						menuY + 12, 0, 14211288);
				break;
			}

			// Buying potions
			case 65:
			case 66: {
				int marginX = 0;
				int marginY = 0;
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, marginX, marginY, screenWidth - 2 * marginX, screenHeight - 2 * marginY, true);
				graphics.drawImage(currentScreen == 66 ? thirtySixImage : secondPotionImage, screenWidth >> 1,
						marginY + 8, 17);
				drawArrow(graphics, screenWidth - 80, 8, 0, 1);
				drawArrow(graphics, 70, 8, 0, 0);
				drawNumber(graphics, "" + buyCount, numberImage, 110, 28);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				// The total is buyCount × unitPrice, and the warning line appears only when gold
				// is below it.
				if (player.gold < buyCount * unitPrice) {
					graphics.setColor(255, 0, 0);
					graphics.drawString("\u91d1\u94b1\u4e0d\u8db3", screenWidth >> 1, 2 * marginY + 28, 17);
				}
				graphics.setColor(16777215);
				graphics.drawString("\u9700\u8981\u82b1\u8d39" + buyCount * unitPrice,
						screenWidth >> 1, 2 * marginY + 28 + lineHeight, 17);
				graphics.drawString("\u6301\u6709\u91d1\u94b1" + player.gold,
						screenWidth >> 1, 2 * marginY + 28 + 2 * lineHeight, 17);
				// The owned count uses the same isMale-based index as the shop item tables.
				graphics.drawString("\u62e5\u6709\u6570\u91cf" + itemCounts[isMale ? 0 : 1],
						screenWidth >> 1, 2 * marginY + 28 + 3 * lineHeight, 17);
				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Centered choice list
			case 77: {
				int panelX = 10;
				int panelY = 35;
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, panelX, panelY, screenWidth - 2 * panelX, screenHeight - 2 * panelY, true);
				graphics.setColor(16777215);
				for (int i = 0; i < dialogLines.length; i++) {
					graphics.drawString(dialogLines[i], screenWidth >> 1, panelY + 10 + i * lineHeight, 17);
				}
				graphics.setClip(0, 0, screenWidth, screenHeight);
				graphics.drawImage(pointerImage, screenWidth - panelX - 40,
						panelY + menuIndex * lineHeight + lineHeight + frameCounter / 3 % 3, 0);
				break;
			}

			// Saving in progress
			case 89:
				drawMenuTabs(graphics, 4);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, 0, screenHeight >> 1, screenWidth, 32, false);
				graphics.setColor(16777215);
				graphics.drawString("\u4fdd\u5b58\u4e2d...", screenWidth >> 1, (screenHeight >> 1) + 7, 17);
				break;

			// Potion upgrade
			case 92:
			case 93:
			case 94:
			case 95: {
				int marginX = 0;
				int marginY = 0;

				drawPanel(graphics, marginX, marginY, screenWidth
						- 2 * marginX, screenHeight - 2 * marginY, true);

				graphics.setColor(16777215);

				for (int i = 0; i < dialogLines.length; i++) {
					graphics.drawString(dialogLines[i], marginX + 4, marginY + 2 + i * lineHeight, 0);
				}

				if (currentScreen == 92) {
					String btnLabel = "\u786e\u5b9a";
					drawPanel(graphics, marginX, marginY + screenHeight - 2 * marginY - lineHeight - 10,
							3 * charWidth, lineHeight + 10, false);
					graphics.setColor(16777215);
					graphics.drawString(btnLabel, 6, screenHeight - lineHeight - 6, 0);
				} else if (currentScreen == 93 || currentScreen == 94 || currentScreen == 95) {
					String msg = "\u5347\u7ea7\u836f\u6c34\u6210\u529f";
					// As on the skill screens, buttonWidth is sized to the message length in
					// characters and stays set afterwards.
					buttonWidth = 7 * charWidth;

					if (currentScreen == 94) {
						msg = "\u91d1\u94b1\u4e0d\u8db3";
						buttonWidth = 5 * charWidth;
					} else if (currentScreen == 95) {
						msg = "\u7b49\u7ea7\u4e0d\u591f";
						buttonWidth = 5 * charWidth;
					}

					drawPanel(graphics, screenWidth - buttonWidth - 10 >> 1, screenHeight - 10 - lineHeight,
							buttonWidth + 7, lineHeight + 4, false);
					graphics.setColor(16777215);

					graphics.drawString(msg, screenWidth >> 1, screenHeight - 10 - lineHeight + 2, 17);
				}

				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Saving finished
			case 96: {
				drawMenuTabs(graphics, 4);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				drawPanel(graphics, 0, screenHeight >> 1, screenWidth, 32, false);

				String savingText = "\u4fdd\u5b58\u4e2d...";
				String doneText = "\u4fdd\u5b58\u6210\u529f";

				graphics.setColor(16777215);
				graphics.drawString(doneText, screenWidth >> 1, (screenHeight >> 1) + 7, 17);
				break;
			}

			case 101:
				if (loadingImage != null) {
					graphics.setColor(16777215);
					graphics.fillRect(0, 0, screenWidth, screenHeight);
					drawCentered(graphics, loadingImage);
				}
				break;

			// Sound prompt at start-up
			case 102: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);

				graphics.drawImage(overlayImage, screenWidth >> 1, screenHeight - overlayImage.getHeight() >> 1, 17);

				graphics.setColor(16777215);
				graphics.drawString("\u9700\u8981\u5f00\u542f\u58f0\u97f3\uff1f", screenWidth >> 1,
						(screenHeight - overlayImage.getHeight() >> 1) + overlayImage.getHeight() + 10, 17);

				graphics.drawImage(barImage, 0, screenHeight, 36);
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				break;
			}

			// Sound on/off setting
			case 103: {
				if (overlayImage == null) {
					overlayImage = loadImage("/sound.png");
				}
				if (iconImage2 == null) {
					iconImage2 = loadImage("/close.png");
				}
				if (barImage == null) {
					barImage = loadImage("/yes.png");
				}
				if (noIcon == null) {
					noIcon = loadImage("/no.png");
				}

				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);

				if (soundOn == 1) {
					graphics.drawImage(overlayImage, screenWidth >> 1, screenHeight - overlayImage.getHeight() >> 1, 17);
				} else {
					graphics.drawImage(iconImage2, screenWidth >> 1, screenHeight - overlayImage.getHeight() >> 1, 17);
				}

				graphics.drawImage(barImage, 0, screenHeight, 36);
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				break;
			}

			// Credits with image header and fading text
			case 104: {
				graphics.setColor(0);
				graphics.fillRect(0, 0, screenWidth, screenHeight);

				int unusedY = 0;
				int height;
				if (currentScreen == 104) {
					graphics.drawImage(cachedImages[0], 0, 0, 0);
					height = cachedImages[0].getHeight();
				} else {
					height = 0;
				}

				// Scrolling goes on until scrollOffset / lineHeight reaches dialogLines.length +
				// 1, then scrollState 2 starts the closing fade.
				if (scrollOffset / lineHeight < dialogLines.length + 1) {
					scrollOffset++;
				} else {
					scrollState = 2;
				}

				// Lines fade in at the top edge and out at the bottom edge
				for (int i = 0; i < dialogLines.length; i++) {
					// A line is drawn only between the header bottom and one line height above the
					// screen bottom.
					if (i * lineHeight - scrollOffset > 0 && height + i * lineHeight
							- scrollOffset < screenHeight - lineHeight) {
						if (height + i * lineHeight - scrollOffset < height + lineHeight) {
							// In the band just under the header, brightness rises with distance
							// from it. With lineHeight 16, a line 1 px below the header is grey 15
							// and one 15 px below is grey 225.
							int fadeStep = Math.abs(
									height + i * lineHeight
											- scrollOffset - height - lineHeight)
									% (lineHeight + 1) * 240 / lineHeight;
							graphics.setColor(240 - fadeStep, 240 - fadeStep, 240 - fadeStep);
						} else if (height + i * lineHeight - scrollOffset < screenHeight - lineHeight
								&& height + i * lineHeight - scrollOffset > screenHeight - lineHeight - lineHeight) {
							// In the band above the bottom limit, a line starts dark where it
							// enters and reaches full brightness one line height higher.
							int fadeStep = Math.abs(height + i * lineHeight
									- scrollOffset - screenHeight + lineHeight)
									% lineHeight * 240 / lineHeight;
							graphics.setColor(fadeStep, fadeStep, fadeStep);
						} else {
							graphics.setColor(240, 240, 240);
						}
						graphics.drawString(dialogLines[i], screenWidth >> 1, height + i * lineHeight
								- scrollOffset, 17);
					}
				}

				graphics.setClip(0, 0, screenWidth, screenHeight);

				// State 0 is the opening fade. While drawFade(true) returns true the frame ends
				// here without the soft-key icon. After that the state becomes 1 until the scroll
				// ends.
				if (scrollState == 0 && drawFade(graphics, true)) {
					break;
				}
				if (scrollState == 0) {
					scrollState = 1;
				}

				// When the closing fade returns false, credits state is cleared before
				// finishIntro() runs.
				if (scrollState == 2 && !drawFade(graphics, false)) {
					scrollState = 0;
					scrollOffset = 0;
					cachedImages = null;
					finishIntro();
				}

				if (charMapEnabled == 1) {
					graphics.drawImage(noIcon, 0, screenHeight, 36);
				} else {
					graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				}
				break;
			}

			// Scrollable text with yes/no keys
			case 112:
			case 114:
			case 116:
			case 117:
			case 118:
			case 119:
			case 120:
			case 121:
			case 125:
			case 126: {
				drawPanel(graphics, 0, 0, screenWidth, screenHeight, true);
				graphics.setColor(16777215);

				// Wrap around once the text has scrolled off the top
				if (textY + lineHeight * dialogLines.length < 30) {
					textY = screenHeight / 4 * 3;
				}

				for (int i = 0; i < dialogLines.length; i++) {
					graphics.drawString(dialogLines[i], screenWidth >> 1, textY + i * lineHeight, 17);
				}

				if (downPressed) {
					textY -= 3;
				} else if (upPressed) {
					textY += 3;
				}

				if (noIcon == null) {
					noIcon = loadImage("/no.png");
				}
				if (barImage == null) {
					barImage = loadImage("/yes.png");
				}

				// These screens always put barImage on the left and noIcon on the right, whatever
				// charMapEnabled says.
				graphics.drawImage(barImage, 0, screenHeight, 36);
				graphics.drawImage(noIcon, screenWidth, screenHeight, 40);
				break;
			}

			default:
				break;
		}

		// Set after every frame that passes the guard check, including screens that no case
		// matches.
		frameReady = 1;
	}

	// Readies the player for the respawn after death: hp is refilled, while mp keeps the halving
	// it took at death.
	private void refillHp() {
		player.hp = player.maxHp;
	}

        
    
    
    //Offset base
    /**
     * This is the pixel origin of the tile grid. Every decor position adds it, so changing it
     * moves all decor together.
     */
    
    
    /**
     * Resources
     */
    /**
     * drawStageDecor reads indexes 0 to 6, so the array needs seven entries before state 2 is
     * drawn.
     */
    
    /**
     * This is the cell size in pixels, and decor positions scale with it.
     */

    
    
    /**
     * Draws the fixed decoration images of the current stage.
     * @param g target graphics
     */
    private void drawGround(Graphics g){
        // Draws nothing unless the guard key matches the table value
        if (guardKey1 != GuardTable.keys[1]) return;
        // Resets any clip left by earlier drawing so decor is not cut off; the clip stays at full
        // screen after this method returns.
        g.setClip(0,0, screenWidth, screenHeight);
        // Only the listed states draw decor, and any other state of stages[2] draws nothing.
        switch (stages[2].value){
            case 0:
                // Each position is offsetX plus column times tileWidth plus a 2-pixel inset. With
                // offsetX 0 and 16-pixel tiles, column 20 gives x = 322. Anchor 0 puts the image's
                // top-left corner at that point.
                g.drawImage(tileImages[0], offsetX + 20 * tileWidth + 2, offsetY + 4 * tileHeight + 2, 0);
                g.drawImage(tileImages[0], offsetX + 26 * tileWidth + 2, offsetY + 4 * tileHeight + 2, 0);
                g.drawImage(tileImages[0], offsetX + 0 * tileWidth + 2, offsetY + 23* tileHeight + 2, 0);
                g.drawImage(tileImages[1], offsetX + 35 * tileWidth + 2, offsetY + 4 * tileHeight + 2, 0);
                g.drawImage(tileImages[1], offsetX + 39 * tileWidth + 2, offsetY + 26 * tileHeight + 2, 0);
                break;
            case 1:
                g.drawImage(tileImages[0], offsetX + 1 * tileWidth + 2, offsetY + 8 * tileHeight + 2, 0);
                g.drawImage(tileImages[0], offsetX + 22 * tileWidth + 2, offsetY + 26 * tileHeight + 2, 0);
                g.drawImage(tileImages[1], offsetX + 10 * tileWidth + 2, offsetY + 8 * tileHeight + 2, 0);
                g.drawImage(tileImages[3], offsetX + 23 * tileWidth + 2, offsetY + 17 * tileHeight + 2, 0);
                g.drawImage(tileImages[3], offsetX + 42 * tileWidth + 2, offsetY + 19 * tileHeight + 2, 0);
                g.drawImage(tileImages[3], offsetX + 4 * tileWidth + 2, offsetY + 1 * tileHeight + 2, 0);
                g.drawImage(tileImages[4], offsetX + 28 * tileWidth + 2, offsetY + 2 * tileHeight + 2, 0);
                break;
            case 2:
                // These y positions have no 2-pixel inset, so the images sit flush with the top of
                // their row.
                g.drawImage(tileImages[6], offsetX + 18 * tileWidth + 2, offsetY + 26* tileHeight, 0);
                g.drawImage(tileImages[6], offsetX + 22 * tileWidth + 2, offsetY + 26* tileHeight, 0);
                g.drawImage(tileImages[6], offsetX + 26 * tileWidth + 2, offsetY + 26* tileHeight, 0);
                g.drawImage(tileImages[6], offsetX + 30 * tileWidth + 2, offsetY + 26* tileHeight, 0);
                g.drawImage(tileImages[6], offsetX + 22 * tileWidth + 2, offsetY + 22* tileHeight, 0);
                g.drawImage(tileImages[6], offsetX + 26 * tileWidth + 2, offsetY + 22* tileHeight, 0);
                g.drawImage(tileImages[1], offsetX + 2 * tileWidth + 2, offsetY + 27 * tileHeight + 2, 0);
                g.drawImage(tileImages[3], offsetX + 4 * tileWidth + 2, offsetY + 22 * tileHeight + 2, 0);
                g.drawImage(tileImages[4], offsetX + 21 * tileWidth + 2, offsetY + 21 * tileHeight + 2, 0);
                g.drawImage(tileImages[4], offsetX + 17 * tileWidth + 2, offsetY + 24 * tileHeight + 2, 0);
                g.drawImage(tileImages[4], offsetX + 25 * tileWidth + 2, offsetY + 24 * tileHeight + 2, 0);
                g.drawImage(tileImages[5], offsetX + 38 * tileWidth + 2, offsetY + 10 * tileHeight + 2, 0);
                break;
            case 8:
                g.drawImage(tileImages[0], offsetX + 1 * tileWidth + 2, offsetY + 14 * tileHeight + 2, 0);
                g.drawImage(tileImages[0], offsetX + 11 * tileWidth + 2, offsetY + 14 * tileHeight + 2, 0);
                g.drawImage(tileImages[5], offsetX + 5 * tileWidth + 2, offsetY + 42 * tileHeight + 2, 0);
                break;
            case 9:
                g.drawImage(tileImages[0], offsetX + 2 * tileWidth + 2, offsetY + 6 * tileHeight + 2, 0);
                g.drawImage(tileImages[0], offsetX + 15 * tileWidth + 2, offsetY + 16 * tileHeight + 2, 0);
                g.drawImage(tileImages[5], offsetX + 12 * tileWidth + 2, offsetY + 3 * tileHeight + 2, 0);
                break;
            case 10:
                g.drawImage(tileImages[5], offsetX + 5 * tileWidth + 2, offsetY + 33 * tileHeight + 2, 0);
                break;
            case 46:
                // The x inset here is 8 pixels, not 2.
                g.drawImage(tileImages[0], offsetX + 9 * tileWidth + 8, offsetY + 10* tileHeight, 0);
                g.drawImage(tileImages[0], offsetX + 18* tileWidth + 8, offsetY + 10* tileHeight, 0);
                break;
            case 49:
                g.drawImage(tileImages[0], offsetX + 6 * tileWidth + 8, offsetY + 27* tileHeight, 0);
                g.drawImage(tileImages[0], offsetX + 11* tileWidth + 8, offsetY + 27* tileHeight, 0);
                break;
        }
    }
        

    private Image bridgeImage;
    private Image enemyImage;
    /**
     * offsetX and offsetY are static, so every GameCanvas instance shares them. drawEntities adds
     * them to every sprite position.
     */
    /**
     * The bob in drawEntities reads this static counter. Advancing it by one changes the bob only
     * every second frame.
     */
    /**
     * drawEntities uses stages[2].state as the scene selector. It also reads entries 0, 1, 5, 20
     * and 21, each through its state field, so those entries must be non-null when their branch
     * runs.
     */
    /**
     * drawEntities compares this with GuardTable.keys[3]. If either changes without the other,
     * every entity stops being drawn.
     */

    /**
     * Draws the per-scene sprites for the scene picked by stages[2].state, at tile-grid positions
     * shifted by the static offsetX/offsetY. Calls run in order and later images paint over
     * earlier ones, so reordering changes what overlaps what. It needs stages to have at least 3
     * entries whenever the guard passes, and up to 22 entries on branches that read stages[20] or
     * stages[21]; a shorter array throws ArrayIndexOutOfBoundsException. In MIDP, drawImage throws
     * NullPointerException for a null image, so every image field read on the taken branch must be
     * loaded first.
     */
    private void drawForeground(Graphics graphics) {
        // Draw nothing unless the guard value matches the shared table.
        if (guardKey3 != GuardTable.keys[3]) return;

        // Scene states with no case here (37 to 39, 48, 51, anything negative or above 60) fall
        // through the switch and draw nothing.
        switch (stages[2].value) {
            case 0:
                // This break leaves the whole switch, so scene 0 draws nothing at all while
                // stages[0].state is 0 or 1.
                if (stages[0].value < 2) break;
                // (frameCounter / 2) % 3 gives a bob of 0, 1 or 2 pixels, each value held for two
                // frames, which makes a six-frame cycle: frameCounter 0..5 gives 0,0,1,1,2,2. If
                // frameCounter ever goes negative, the Java remainder is 0, -1 or -2, so the bob
                // flips direction. Anchor 0 is treated as TOP|LEFT by MIDP, so x and y are the
                // image's top-left corner. Example with tileWidth 16, tileHeight 16 and zero
                // offsets at frameCounter 4: x = 4*16 + 8 = 72 and y = 9*16 + 2 + 3 = 149.
                graphics.drawImage(enemyImage, offsetX + 4 * tileWidth + 8, offsetY + 9 * tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(enemyImage, offsetX + 29 * tileWidth + 8, offsetY + 9 * tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(enemyImage, offsetX + 37 * tileWidth + 8, offsetY + 9 * tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(enemyImage, offsetX + 31 * tileWidth + 8, offsetY + 21 * tileHeight + (frameCounter / 2) % 3 + 3, 0);
                // The extra -3 and -7 pixels move this sprite off the tile grid, unlike the +8
                // used by its neighbours; the same position is used again in the stages[1] branch
                // below.
                graphics.drawImage(enemyImage, offsetX + 14 * tileWidth - 3, offsetY + 25 * tileHeight + (frameCounter / 2) % 3 - 7, 0);
                // The bob is subtracted here, so this bridge image moves left as the counter
                // advances, while the drawImageMirror calls add it and move right.
                graphics.drawImage(bridgeImage, offsetX + 48 * tileWidth - (frameCounter / 2) % 3, offsetY + 23 * tileHeight, 0);
                // This drawImageMirror call and the one below sit in column 1 at different rows;
                // only the row differs between them.
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 13 * this.tileHeight, 0);
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 21 * this.tileHeight, 0);
                graphics.drawImage(this.bannerImage, offsetX + 35 * this.tileWidth, offsetY + 7 * this.tileHeight, 0);
                // The state-8 branch takes precedence: when stages[0].state is 8, the stages[1]
                // test below is never evaluated, even if it would hold.
                if (stages[0].value == 8) {
                    // The group is drawn only while stages[20].state is below 2; at 2 or above,
                    // state 8 still breaks out without drawing anything extra.
                    if (stages[20].value < 2) {
                        graphics.drawImage(this.enemyImage, offsetX + 16 * this.tileWidth, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 2, 0);
                        // Row -1 places this image above the map origin. With tileHeight 16 and a
                        // bob of 2: y = offsetY - 16 - 2 + 3 = offsetY - 15.
                        graphics.drawImage(this.arrowImage, offsetX + 16 * this.tileWidth, offsetY + -1 * this.tileHeight - (frameCounter / 2) % 3 + 3, 0);
                        // The two bridge images move in opposite directions on the same bob. The
                        // drawImageMirror one gains 0..2 pixels and the plain one loses 0..2, so
                        // over a cycle the pair spreads by up to 4 pixels and then closes.
                        drawImageMirror(graphics, this.bridgeImage, offsetX + 18 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 2 * this.tileHeight - 8, 0);
                        graphics.drawImage(this.bridgeImage, offsetX + 14 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 2 * this.tileHeight - 8, 0);
                    }
                    break;
                } else if (stages[1].value > 0 && stages[1].value < 3) {
                    // Reached only when stages[0].state is not 8 and stages[1].state is 1 or 2.
                    // The sprite lands on the same spot as the one drawn above, so it is painted
                    // again on top.
                    graphics.drawImage(this.enemyImage, offsetX + 14 * this.tileWidth - 3, offsetY + 25 * this.tileHeight + (frameCounter / 2) % 3 - 7, 0);
                    graphics.drawImage(this.arrowImage, offsetX + 14 * this.tileWidth - 3, offsetY + 23 * this.tileHeight - (frameCounter / 2) % 3, 0);
                    drawImageMirror(graphics, this.bridgeImage, offsetX + 15 * this.tileWidth - 3 + (frameCounter / 2) % 3, offsetY + 24 * this.tileHeight, 0);
                    graphics.drawImage(this.bridgeImage, offsetX + 13 * this.tileWidth - 3 - (frameCounter / 2) % 3, offsetY + 24 * this.tileHeight, 0);
                    break;
                }
                break;
            case 1:
                graphics.drawImage(this.enemyImage, offsetX + 30 * this.tileWidth + 8, offsetY + 5 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 44 * this.tileWidth + 8, offsetY + 17 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 6 * this.tileWidth + 8, offsetY + 5 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 12 * this.tileWidth + 8, offsetY + 13 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 48 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 9 * this.tileHeight, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 48 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 25 * this.tileHeight, 0);
                graphics.drawImage(this.arrowImage, offsetX + 24 * this.tileWidth + 8, offsetY + 25 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.bannerImage, offsetX + 14 * this.tileWidth, offsetY + 11 * this.tileHeight, 0);
                // Both conditions must hold. If stages[5].state reaches 2, this group disappears
                // even while stages[0].state is 8.
                if (stages[0].value == 8 && stages[5].value < 2) {
                    graphics.drawImage(this.enemyImage, offsetX + 46 * this.tileWidth, offsetY + 8 * this.tileHeight + (frameCounter / 2) % 3, 0);
                    graphics.drawImage(this.arrowImage, offsetX + 46 * this.tileWidth, offsetY + 4 * this.tileHeight - (frameCounter / 2) % 3 + 3, 0);
                    // Columns 48 and 44 bracket the sprite at column 46. They move in opposite
                    // directions, as in the other bridge pairs.
                    drawImageMirror(graphics, this.bridgeImage, offsetX + 48 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 7 * this.tileHeight - 8, 0);
                    graphics.drawImage(this.bridgeImage, offsetX + 44 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 7 * this.tileHeight - 8, 0);
                    break;
                }
                break;
            case 2:
                graphics.drawImage(this.arrowImage, offsetX + 6 * this.tileWidth, offsetY + 26 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 18 * this.tileWidth + 8, offsetY + 10 * this.tileHeight + (frameCounter / 2) % 3, 0);
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 14 * this.tileHeight, 0);
                graphics.drawImage(this.arrowImage, offsetX + 24 * this.tileWidth, offsetY + 28 * this.tileHeight + (frameCounter / 2) % 3, 0);
                // As in scene 0, state 8 wins over the state-12 branch. Here stages[21] gates the
                // group instead of stages[20].
                if (stages[0].value == 8) {
                    if (stages[21].value < 2) {
                        graphics.drawImage(this.enemyImage, offsetX + 28 * this.tileWidth, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3, 0);
                        graphics.drawImage(this.arrowImage, offsetX + 28 * this.tileWidth, offsetY + -1 * this.tileHeight - (frameCounter / 2) % 3 + 3, 0);
                        drawImageMirror(graphics, this.bridgeImage, offsetX + 30 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 2 * this.tileHeight - 8, 0);
                        graphics.drawImage(this.bridgeImage, offsetX + 26 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 2 * this.tileHeight - 8, 0);
                    }
                    break;
                } else if (stages[0].value == 12 && stages[1].value > 3 && stages[1].value < 6) {
                    // Reached only when stages[0].state is 12 and stages[1].state is 4 or 5. The
                    // enemy is redrawn at the same spot as the one above.
                    graphics.drawImage(this.enemyImage, offsetX + 18 * this.tileWidth + 8, offsetY + 10 * this.tileHeight + (frameCounter / 2) % 3, 0);
                    graphics.drawImage(this.arrowImage, offsetX + 18 * this.tileWidth + 8, offsetY + 8 * this.tileHeight - (frameCounter / 2) % 3, 0);
                    drawImageMirror(graphics, this.bridgeImage, offsetX + 20 * this.tileWidth - 4 + (frameCounter / 2) % 3, offsetY + 9 * this.tileHeight, 0);
                    graphics.drawImage(this.bridgeImage, offsetX + 17 * this.tileWidth + 3 - (frameCounter / 2) % 3, offsetY + 9 * this.tileHeight, 0);
                    break;
                }
                break;
            case 3:
                graphics.drawImage(this.arrowImage, offsetX + 12 * this.tileWidth + 8, offsetY + 24 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 4:
            // Scenes 4 and 12 share one layout, so editing this line changes both.
            case 12:
                graphics.drawImage(this.arrowImage, offsetX + 8 * this.tileWidth + 8, offsetY + 18 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 5:
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth, offsetY + 24 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 6:
                graphics.drawImage(this.enemyImage, offsetX + 37 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 27 * this.tileWidth + 8, offsetY + 28 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 7:
                graphics.drawImage(this.arrowImage, offsetX + 1 * this.tileWidth + 8, offsetY + 21 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 8:
                graphics.drawImage(this.enemyImage, offsetX + 8 * this.tileWidth + 8, offsetY + 33 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 3 * this.tileWidth + 8, offsetY + 19 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 13 * this.tileWidth + 8, offsetY + 19 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 8 * this.tileWidth + 8, offsetY + 48 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 9:
                graphics.drawImage(this.enemyImage, offsetX + 2 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 16 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 10:
                graphics.drawImage(this.enemyImage, offsetX + 8 * this.tileWidth + 8, offsetY + 27 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 8 * this.tileWidth + 8, offsetY + 38 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 8 * this.tileWidth + 8, offsetY + 21 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 11:
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth + 8, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 23 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 13:
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 20 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 14:
                graphics.drawImage(this.arrowImage, offsetX + 13 * this.tileWidth + 8, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 15:
                graphics.drawImage(this.arrowImage, offsetX + 38 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 16:
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth, offsetY + 1 * this.tileHeight + (frameCounter / 2) % 3, 0);
                break;
            case 17:
                graphics.drawImage(this.enemyImage, offsetX + 27 * this.tileWidth + 8, offsetY + 10 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 14 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 18:
                graphics.drawImage(this.arrowImage, offsetX + 28 * this.tileWidth + 8, offsetY + 13 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 19:
                graphics.drawImage(this.arrowImage, offsetX + 12 * this.tileWidth + 8, offsetY + 23 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 20:
                graphics.drawImage(this.arrowImage, offsetX + 16 * this.tileWidth, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 21:
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                // The banner shows only at exactly state 51. The image below stays for states 51
                // through 64, and both are drawn at column 7, one row apart.
                if (stages[0].value == 51) graphics.drawImage(this.bannerImage, offsetX + 7 * this.tileWidth, offsetY + 3 * this.tileHeight, 0);
                // The lower bound is inclusive and the upper bound exclusive: state 65 no longer
                // draws it.
                if (stages[0].value >= 51 && stages[0].value < 65) graphics.drawImage(this.bgImage, offsetX + 7 * this.tileWidth, offsetY + 4 * this.tileHeight, 0);
                break;
            case 22:
                graphics.drawImage(this.enemyImage, offsetX + 6 * this.tileWidth + 8, offsetY + 4 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 22 * this.tileWidth + 8, offsetY + 11 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 21 * this.tileWidth + 8, offsetY + 22 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 8 * this.tileWidth + 8, offsetY + 25 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 27 * this.tileWidth + 8, offsetY + 3 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 23:
                graphics.drawImage(this.arrowImage, offsetX + 7 * this.tileWidth + 8, offsetY + 16 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 24:
                graphics.drawImage(this.arrowImage, offsetX + 26 * this.tileWidth + 8, offsetY + 3 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 25:
            // Scenes 25 and 27 share this layout, and scenes 29 and 31 do the same below.
            case 27:
                graphics.drawImage(this.arrowImage, offsetX + 3 * this.tileWidth + 8, offsetY + 15 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 26 * this.tileWidth + 8, offsetY + 12 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 26:
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth + 8, offsetY + 6 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 28:
                graphics.drawImage(this.arrowImage, offsetX + 21 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 3 * this.tileWidth, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 24 * this.tileWidth, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 29:
            case 31:
                graphics.drawImage(this.arrowImage, offsetX + 3 * this.tileWidth, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 3 * this.tileWidth, offsetY + 1 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 30:
                graphics.drawImage(this.arrowImage, offsetX + 7 * this.tileWidth, offsetY + 23 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 11 * this.tileWidth, offsetY + 1 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 32:
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth, offsetY + 5 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                // The boss image gets a fixed +10 pixel drop and no bob, so it stays still while
                // the sprites around it move.
                graphics.drawImage(this.bossImage, offsetX + 8 * this.tileWidth, offsetY + 1 * this.tileHeight + 10, 0);
                break;
            case 33:
                graphics.drawImage(this.arrowImage, offsetX + 14 * this.tileWidth, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth + 8, offsetY + 5 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 34:
                graphics.drawImage(this.arrowImage, offsetX + 7 * this.tileWidth + 10, offsetY + 16 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 35:
                graphics.drawImage(this.arrowImage, offsetX + 6 * this.tileWidth, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 10 * this.tileWidth + 8, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                // The -8 pixel shift raises this bridge image half a tile when tileHeight is 16,
                // for example row 5 gives y = offsetY + 80 - 8 = offsetY + 72.
                graphics.drawImage(this.bridgeImage, offsetX + 28 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 5 * this.tileHeight - 8, 0);
                break;
            case 36:
                graphics.drawImage(this.bridgeImage, offsetX + 28 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 15 * this.tileHeight - 8, 0);
                // tileImages must have at least one element here and in scenes 40, 50 and 55, or
                // ArrayIndexOutOfBoundsException is thrown. This image has no bob.
                graphics.drawImage(this.tileImages[0], offsetX + 11 * this.tileWidth, offsetY + 17 * this.tileHeight, 0);
                graphics.drawImage(this.enemyImage, offsetX + 15 * this.tileWidth, offsetY + 17 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 15 * this.tileWidth, offsetY + 15 * this.tileHeight - (frameCounter / 2) % 3, 0);
                // The -12 and -5 pixel nudges keep the pair three tile columns apart minus 7
                // pixels, so they stay close to the sprite at column 15.
                drawImageMirror(graphics, this.bridgeImage, offsetX + 17 * this.tileWidth - 12 + (frameCounter / 2) % 3, offsetY + 16 * this.tileHeight, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 14 * this.tileWidth - 5 - (frameCounter / 2) % 3, offsetY + 16 * this.tileHeight, 0);
                break;
            case 40:
                graphics.drawImage(this.enemyImage, offsetX + 3 * this.tileWidth + 8, offsetY + 12 * this.tileHeight + (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 3 * this.tileWidth + 8, offsetY + 10 * this.tileHeight - (frameCounter / 2) % 3, 0);
                drawImageMirror(graphics, this.bridgeImage, offsetX + 5 * this.tileWidth - 4 + (frameCounter / 2) % 3, offsetY + 11 * this.tileHeight, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 2 * this.tileWidth + 3 - (frameCounter / 2) % 3, offsetY + 11 * this.tileHeight, 0);
                graphics.drawImage(this.enemyImage, offsetX + 21 * this.tileWidth + 8, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.tileImages[0], offsetX + 0 * this.tileWidth, offsetY + 14 * this.tileHeight, 0);
                break;
            case 41:
                graphics.drawImage(this.arrowImage, offsetX + 6 * this.tileWidth, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 28 * this.tileWidth + 8, offsetY + 3 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 42:
                graphics.drawImage(this.arrowImage, offsetX + 26 * this.tileWidth, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 3 * this.tileWidth + 8, offsetY + 1 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 43:
                graphics.drawImage(this.arrowImage, offsetX + 12 * this.tileWidth, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 28 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 16 * this.tileHeight - 8, 0);
                // This extra group depends only on stages[0].state being exactly 36. No other
                // stage entry gates it.
                if (stages[0].value == 36) {
                    graphics.drawImage(this.enemyImage, offsetX + 14 * this.tileWidth, offsetY + 15 * this.tileHeight + (frameCounter / 2) % 3, 0);
                    graphics.drawImage(this.arrowImage, offsetX + 14 * this.tileWidth, offsetY + 13 * this.tileHeight - (frameCounter / 2) % 3, 0);
                    drawImageMirror(graphics, this.bridgeImage, offsetX + 16 * this.tileWidth - 12 + (frameCounter / 2) % 3, offsetY + 14 * this.tileHeight, 0);
                    graphics.drawImage(this.bridgeImage, offsetX + 13 * this.tileWidth - 5 - (frameCounter / 2) % 3, offsetY + 14 * this.tileHeight, 0);
                    break;
                }
                break;
            case 44:
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 15 * this.tileHeight, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 28 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 15 * this.tileHeight - 8, 0);
                break;
            case 45:
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 16 * this.tileHeight, 0);
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 7 * this.tileHeight, 0);
                break;
            case 46:
                graphics.drawImage(this.arrowImage, offsetX + 14 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 26 * this.tileWidth + 8, offsetY + 4 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 14 * this.tileWidth + 8, offsetY + 4 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 2 * this.tileWidth + 8, offsetY + 4 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 47:
                graphics.drawImage(this.arrowImage, offsetX + 7 * this.tileWidth + 8, offsetY + 23 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 10 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 49:
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 9 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth + 8, offsetY + 17 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 9 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 50:
            case 55:
                graphics.drawImage(this.arrowImage, offsetX + 9 * this.tileWidth + 8, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                // The +4 pixel shift in column 8 is applied in both scenes 50 and 55, since they
                // share this case.
                graphics.drawImage(this.tileImages[0], offsetX + 8 * this.tileWidth + 4, offsetY + 1 * this.tileHeight, 0);
                break;
            case 52:
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 15 * this.tileHeight - 8, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 38 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 15 * this.tileHeight - 8, 0);
                break;
            case 53:
                graphics.drawImage(this.arrowImage, offsetX + 6 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 4 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 54:
                graphics.drawImage(this.arrowImage, offsetX + 6 * this.tileWidth + 8, offsetY + 28 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 56:
                graphics.drawImage(this.arrowImage, offsetX + 5 * this.tileWidth, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                break;
            case 57:
                graphics.drawImage(this.arrowImage, offsetX + 2 * this.tileWidth + 8, offsetY + 17 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 16 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 58:
                graphics.drawImage(this.arrowImage, offsetX + 2 * this.tileWidth, offsetY + 18 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.enemyImage, offsetX + 6 * this.tileWidth + 8, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                break;
            case 59:
                graphics.drawImage(this.arrowImage, offsetX + 7 * this.tileWidth + 8, offsetY + 29 * this.tileHeight - (frameCounter / 2) % 3, 0);
                graphics.drawImage(this.bridgeImage, offsetX + 28 * this.tileWidth - (frameCounter / 2) % 3, offsetY + 27 * this.tileHeight - 8, 0);
                break;
            case 60:
                graphics.drawImage(this.enemyImage, offsetX + 28 * this.tileWidth, offsetY + 2 * this.tileHeight + (frameCounter / 2) % 3 + 3, 0);
                // Row 1 minus 8 pixels puts this image half a tile below the top edge when
                // tileHeight is 16. The bob still moves it horizontally.
                drawImageMirror(graphics, this.bridgeImage, offsetX + 1 * this.tileWidth + (frameCounter / 2) % 3, offsetY + 1 * this.tileHeight - 8, 0);
                break;
        }
    }


    public Image screenImage;
    public Image[] spriteImages;
    private final byte fireKey;
    public static Image commonImage;
    private Image extraImage;
    private Image flashImage;
    public final byte rightKey;
    public int blockerType;
    public int lastTileIndex;

    public static int guardKey5 = 38333;

    private void drawHud(Graphics g) {
        // Every method here returns early, doing nothing or giving its default, unless its static
        // guard key equals the GuardTable entry at the same index.
        if (GameCanvas.guardKey2 != GuardTable.values[2]) {
            return;
        }
        // The HUD is not drawn when stages[2].value is above 99.
        if (GameCanvas.stages[2].value > 99) {
            return;
        }
        // The full-screen clip comes first because the bar clips below narrow it.
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.drawImage(barImage, 0, GameCanvas.screenHeight - 3, Graphics.LEFT | Graphics.TOP);
        g.drawImage(frameImage, 0, 0, Graphics.LEFT | Graphics.TOP);
        g.drawImage(backImage, 30, 25, Graphics.LEFT | Graphics.TOP); //血蓝底框
        g.drawImage(backImage, 23, 32, Graphics.LEFT | Graphics.TOP); //血蓝底框
        // Bar width is hp * 43 / maxHp pixels: hp 50 of maxHp 100 gives 21. A maxHp or maxMp of 0
        // throws ArithmeticException.
        g.setClip(34, 25, player.hp * 43 / player.maxHp, 5);
        g.drawImage(hpImage, 34, 27, Graphics.LEFT | Graphics.TOP); //血量

        g.setClip(27, 34, player.mp * 43 / player.maxMp, 5);
        g.drawImage(mpImage, 27, 34, Graphics.LEFT | Graphics.TOP); //蓝量
        drawLevelBanner(g);
    }

    /**
     * index must point at a non-null itemNames entry, since the name becomes the resource path "/"
     * + name.
     */
    private void runTriggerScript(int index) {
        if (GameCanvas.guardKey0 != GuardTable.values[0]) {
            return;
        }
        currentScreen = 42;
        menuIndex = 0;
        startScript(currentPack, new StringBuffer().append("/").append(itemNames[index]).toString());
        gameState = 3;
    }

    /**
     * Returns the first index whose id matches and whose name is not null, and -1 when there is
     * none. A guard mismatch returns 0, which is also a valid index.
     */
    public int findTileTrigger(int resId) {
        if (guardKey5 != GuardTable.values[5]) {
            return 0;
        }
        for (int i = 0; i < itemIds.length; i++) {
            if (resId == itemIds[i]) {
                if (itemNames[i] != null) {
                    return i;
                }

            }
        }
        return -1;
    }

    private void stepOverTrigger(int index) {
        if (guardKey4 != GuardTable.values[4]) {
            return;
        }
        lastTileIndex = index;
        // The direction is saved before the step and restored after it, so the player faces the
        // same way whichever way the step resolves.
        byte dirBak = player.direction;
        player.turnAround(player.direction);
        if (canMove(player)) {
            // The camera follows only when canMove accepts the step.
            updateCamera(player.direction);
        }
        player.setDir(dirBak);
    }

    public void stepPlayer(int action) {
        if (GameCanvas.guardKey1 != GuardTable.values[1]) {
            return;
        }
        player.setDir(action);   //根据触摸事件改变方向
        blockerType = -1;
        // Picks the tile under the player's centre, row-major: with posY+offsetY 40, height 16,
        // tileHeight 16, mapCols 20 and an x centre of 24 with tileWidth 16, the row is 3 and the
        // tile is 3*20+1 = 61.
        int nextTile = (player.posY + player.offsetY + player.height / 2) / tileHeight * mapCols + (player.posX + player.offsetX + player.width / 2) / tileWidth;
        int resIndex = findTileTrigger(nextTile);
        // A tile fires only once per entry: lastTileIndex must differ, so standing still on a
        // trigger tile does not repeat it. Triggers also need gameState 5.
        if (resIndex != -1 && lastTileIndex != nextTile && gameState == 5) {
            if (stages[2].value == 5) {
                // Each stage branch below follows one pattern. If any item name starts with "e",
                // the story check either loads the text for resIndex or just walks onto the tile.
                // The loop only tests whether such a name exists; index i is never used to pick
                // the text.
                if (resIndex == 0 || resIndex == 1) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 2) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                // stepOverTrigger records nextTile, so the tile will not fire again
                                // until the player leaves it.
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                }
            } else if (stages[2].value == 3) {
                if (resIndex < 4) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 5) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                }
            } else if (stages[2].value == 1) {
                if (resIndex > 5 && resIndex < 14) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 8 && stages[5].value < 2) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                    // With no "e" item, this range blocks the step and plays nothing. Stages 5 and
                    // 3 have no such return and fall through to runTriggerScript instead.
                    return; //不能移动
                }
            } else if (stages[2].value == 0) {
                if (resIndex < 4) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 8 && stages[20].value < 2) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            } else if (stages[2].value == 2) {
                if (resIndex < 4) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 8 && stages[21].value < 2) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            } else if (stages[2].value == 35) {
                if (resIndex == 5 || resIndex == 7) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 15) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            } else if (stages[2].value == 32) {
                if (resIndex > 2 && resIndex < 7) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 25) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                    return;
                }
            } else if (stages[2].value == 43) {
                if (resIndex < 3) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 36) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                    return;
                }
            } else if (stages[2].value == 9) {
                if (resIndex > 7 && resIndex < 11) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 40) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            } else if (stages[2].value == 49) {
                if (resIndex == 7 || resIndex == 6) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 42) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            } else if (stages[2].value == 21) {
                if (resIndex == 3 || resIndex == 1) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 51) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
                if (resIndex == 0 || resIndex == 2) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 57) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            } else if (stages[2].value == 46) {
                if (resIndex >= 6 && resIndex <= 9) {
                    for (int i = 0; i < itemIds.length; i++) {
                        if (itemNames[i].startsWith("e")) {
                            if (stages[0].value == 69) {
                                startScript(currentPack, new StringBuffer().append("/").append(itemNames[resIndex]).toString());
                            } else {
                                stepOverTrigger(nextTile);
                            }
                            return;
                        }
                    }
                    return; //不能移动
                }
            }
            // Any found resource not caught above opens its text through runTriggerScript, which also
            // switches the screen and game state.
            runTriggerScript(resIndex);
            return;
        }
        // Same step sequence as stepOverTrigger. Recording the tile here keeps the trigger check from
        // firing on the tile just walked onto.
        lastTileIndex = nextTile;
        byte dirBak = player.direction;
        player.turnAround(player.direction);
        if (canMove(player)) {
            updateCamera(player.direction);
        }
        player.setDir(dirBak);
    }

    /**
     * Prints only when the guard entry matches.
     */
    public void logMessage(String text) {
        if (guardKey6 != GuardTable.values[6]) {
            return;
        }
        System.out.println(text);
    }

    /**
     * Only actor.attack is read; the damage always goes to the player. Nothing happens while
     * cooldown is above 0.
     */
    public static void damagePlayer(Actor actor) {
        if (GameCanvas.guardKey1 != GuardTable.values[1]) {
            return;
        }
        if (cooldown > 0) {
            return;
        }
        int stepSize = actor.attack - player.defense;
        // When defense is at least attack, damage falls back to 0..3 from frameCounter; abs keeps
        // a negative counter in range. For example, attack 12 and defense 9 deal 3, while attack 5
        // and defense 9 with frameCounter 10 deal 2.
        if (stepSize <= 0) {
            stepSize = Math.abs(frameCounter % 4);
        }
        player.hp -= stepSize; //血-
        player.damage = stepSize;
        player.popupTimer = 20; //显示血条
        int targetFrame = 0;
        if (player.hp > 0) {
            // Directions 1, 2, 3 and 4 map to hurt frames 7, 6, 8 and 8, with 3 and 4 also setting
            // facingX to -1 and 1. Any other direction leaves the frame at 0.
            switch (player.direction) {
                case 1:
                    targetFrame = 7;
                    break;
                case 2:
                    targetFrame = 6;
                    break;
                case 3:
                    targetFrame = 8;
                    player.flip = -1;
                    break;
                case 4:
                    targetFrame = 8;
                    player.flip = 1;
                    break;
            }
            // The animation is set only when it differs, so a hurt frame already playing is not
            // restarted.
            if (player.action != targetFrame) {
                player.hurt = true;
                player.setAction(targetFrame);
            }
            player.hurt = true;
            return;
        }
        switch (player.direction) {
            case 1:
                targetFrame = 7;
                break;
            case 2:
                targetFrame = 6;
                break;
            case 3:
                targetFrame = 8;
                player.flip = -1;
                break;
            case 4:
                targetFrame = 8;
                player.flip = 1;
                break;
        }
        if (player.action != targetFrame) {
            player.hurt = true;
            player.setAction(targetFrame);
        }
        // On death hp is clamped to 0 rather than left negative, mp is halved, and the screen
        // switches to 13.
        frameCounter = 0;
        player.hp = 0;
        player.mp /= 2;
        currentScreen = 13;
    }

    /**
     * Returns false when the player's tile lies outside the inclusive box left..right,
     * top..bottom. Otherwise it returns true, even when no zone below fires, except in stage 43
     * before stages[0] reaches 38.
     */
    public boolean isPlayerInArea(int left, int right, int top, int bottom) {
        if (GameCanvas.guardKey3 != GuardTable.values[3]) {
            return false;
        }
        int targetStage = 0;
        int targetZone = 0;
        // Both the column and the row are divided by tileWidth; the zone bounds below are in these
        // tile units.
        int curX = player.posX / tileWidth;
        int curY = player.posY / tileWidth;
        if (curX < left || curX > right || curY < top || curY > bottom) {
            return false;
        }

        // Zones are inclusive tile ranges, mostly 3x3, and each depends on the stage in stages[2]
        // and often on the story step in stages[0].
        switch (stages[2].value) {
            case 0:
                if (curX >= 7 && curX <= 9 && curY >= 19 && curY <= 21) {
                    startScript(currentPack, "/txf.s");
                }
                break;
            case 1:
                if (curX >= 28 && curX <= 30 && curY >= 11 && curY <= 13) {
                    startScript(currentPack, "/txf.s");
                }
                break;
            case 2:
                if (curX >= 38 && curX <= 40 && curY >= 15 && curY <= 17) {
                    startScript(currentPack, "/txf0.s");
                } else if (curX >= 48 && curX <= 50 && curY >= 15 && curY <= 17) {
                    startScript(currentPack, "/txf1.s");
                } else if (curX >= 22 && curX <= 24 && curY >= 16 && curY <= 18) {
                    startScript(currentPack, "/txf2.s");
                }
                break;
            case 3:
                if (curX >= 12 && curX <= 14 && curY >= 13 && curY <= 15) {
                    if (stages[1].value == 6) {
                        startScript(currentPack, "/mdxxx.s");
                    } else {
                        if (stages[0].value == 19) {
                            startScript(currentPack, "/nayao0.s");
                        } else if (stages[0].value == 21) {
                            startScript(currentPack, "/nayao1.s");
                        } else if (stages[0].value == 22) {
                            startScript(currentPack, "/mnayao1.s");
                        } else if (stages[0].value == 23) {
                            startScript(currentPack, "/nayao2.s");
                        } else if (stages[0].value == 31) {
                        }
                    }
                }
                break;

            case 4:
                if (curX >= 9 && curX <= 11 && curY >= 3 && curY <= 5) {
                    menuIndex = 0;
                    openNpcMenu((byte) 56);
                    // This break skips the second zone, so the first zone wins when both match.
                    break;
                }

                if (curX >= 2 && curX <= 4 && curY >= 8 && curY <= 10) {
                    menuIndex = 0;
                    openNpcMenu((byte) 54);
                }
                break;

            case 6:
                if (curX >= 28 && curX <= 30 && curY >= 3 && curY <= 5) {
                    if (stages[0].value == 48) {
                        startScript(currentPack, "/jq48.s");
                    } else {
                        startScript(currentPack, "/ps.s");
                    }
                }
                break;

            case 7:
                if (curX >= 12 && curX <= 15 && curY >= 3 && curY <= 5) {
                    if (stages[0].value == 52) {
                        startScript(currentPack, "/jq52.s");
                    } else if (stages[0].value == 54) {
                        startScript(currentPack, "/jq54.s");
                    } else {
                        startScript(currentPack, "/ps.s");
                    }
                }
                break;

            case 12:
                if (curX >= 8 && curX <= 10 && curY >= 7 && curY <= 9) {
                    menuIndex = 0;
                    openNpcMenu((byte) 23);
                    break;
                }
                if (curX >= 2 && curX <= 4 && curY >= 8 && curY <= 10) {
                    menuIndex = 0;
                    openNpcMenu((byte) 61);
                }
                break;

            case 14:
                if (curX >= 9 && curX <= 12 && curY >= 3 && curY <= 5) {
                    if (stages[0].value == 55) {
                        startScript(currentPack, "/jq55.s");
                    } else if (stages[0].value == 58) {
                        startScript(currentPack, "/jq58.s");
                    } else if (stages[0].value < 59) {
                        startScript(currentPack, "/ps.s");
                    } else {
                        openNpcMenu((byte) 55);
                    }
                }
                break;
            case 17:
                if (curX >= 9 && curX <= 11 && curY >= 10 && curY <= 12) {
                    if (stages[1].value == 5) {
                        startScript(currentPack, "/mdx.s");
                    }
                    // Both checks run, but stages[1] cannot equal 5 and 6 at once, so at most one
                    // text loads.
                    if (stages[1].value == 6) {
                        startScript(currentPack, "/wuliao.s");
                    }
                }
                break;
            case 19:
                if (curX >= 10 && curX <= 12 && curY >= 4 && curY <= 6) {
                    if (stages[0].value == 14) {
                        startScript(currentPack, "/jq14.s");
                    }

                }
                break;
            case 21:
                if (curX >= 7 && curX <= 9 && curY >= 7 && curY <= 9) {
                    if (stages[0].value == 39) {
                        startScript(currentPack, "/shandg.s");
                    } else if (stages[0].value == 41) {
                        startScript(currentPack, "/qufjg.s");
                    }
                } else if (curX >= 6 && curX <= 8 && curY >= 3 && curY <= 5) {
                    if (stages[0].value == 47) {
                        startScript(currentPack, "/caigou.s");
                    } else if (stages[0].value == 49) {
                        startScript(currentPack, "/cgwc.s");
                    }
                }
                break;
            case 34:
                if (curX >= 6 && curX <= 8 && curY >= 3 && curY <= 5) {
                    if (stages[0].value == 19 || stages[0].value == 21) {
                        startScript(currentPack, "/mnayao0.s");
                    } else if (stages[0].value == 24) {
                        startScript(currentPack, "/nayao2.s");
                    } else if (stages[0].value == 27) {
                        startScript(currentPack, "/chjia.s");
                    }
                }
                break;
            case 43:
                if (stages[0].value != 38) {
                    return false;
                }
                if (curX >= 1 && curX <= 3 && curY >= 2 && curY <= 6) {
                    // Each of the six spots sets its own flag in stages[12..17] to 1 and hides
                    // actors[1..6] once. The flag stops a repeat hide and stage event.
                    if (stages[12].value == 0) {
                        stages[12].value = 1;
                        actors[1].visible = false;  //不显示
                        triggerStageEvent(8);
                    }
                } else if (curX >= 10 && curX <= 12 && curY >= 2 && curY <= 6) {
                    if (stages[13].value == 0) {
                        stages[13].value = 1;
                        actors[2].visible = false;  //不显示
                        triggerStageEvent(8);
                    }
                } else if (curX >= 20 && curX <= 22 && curY >= 2 && curY <= 6) {
                    if (stages[14].value == 0) {
                        stages[14].value = 1;
                        actors[3].visible = false;  //不显示
                        triggerStageEvent(8);
                    }
                } else if (curX >= 5 && curX <= 7 && curY >= 1 && curY <= 3) {
                    if (stages[15].value == 0) {
                        stages[15].value = 1;
                        actors[4].visible = false;  //不显示
                        triggerStageEvent(8);
                    }
                } else if (curX >= 15 && curX <= 17 && curY >= 1 && curY <= 3) {
                    if (stages[16].value == 0) {
                        stages[16].value = 1;
                        actors[5].visible = false;  //不显示
                        triggerStageEvent(8);
                    }
                } else if (curX >= 25 && curX <= 27 && curY >= 1 && curY <= 3) {
                    if (stages[17].value == 0) {
                        stages[17].value = 1;
                        actors[6].visible = false;  //不显示
                        triggerStageEvent(8);
                    }
                }
                break;
            case 55:
                if (curX >= 11 && curX <= 14 && curY >= 6 && curY <= 8) {
                    if (stages[0].value == 56) {
                        startScript(currentPack, "/jq56.s");
                    } else {
                        startScript(currentPack, "/ps.s");
                    }
                }
                break;
            default:
                break;
        }

        return true;
    }



/**
 * Canvas that owns the tile map, the actors and effects on it, the scroll offsets and the modal
 * message and quest screens.
 */
  public int bonusA;
  public int extraCount;
  public final byte gridX;
  public Image frameImage2;
  /**
   * Indexed [column][row]. A cell is walkable only if its entry here is above zero.
   */
  /**
   * Indexed [column][row] like tileFlags. A negative entry blocks the cell even when tileFlags
   * allows it.
   */
  /**
   * Map scroll in pixels, zero or negative. scrollMap moves it between (screen size - map size)
   * and 0.
   */
  public int collideIndex;
  // Integrity values compared against GuardTable.keys before each method runs

  /**
   * Tests whether actor can take one step in its current direction. Leaves collideIndex, blocked,
   * attackPending and blockerType describing why it cannot.
   */
  public boolean canMove(Actor actor) {
    // A guard mismatch reports the step as not possible, the same as any other refusal.
    if (guardKey3 != GuardTable.keys[3]) return false;
    collideIndex = -1;
    blocked = false;
    attackPending = false;
    int boxX = 0;
    boxX = actor.posX + actor.hitOffsetX;
    int boxY = 0;
    boxY = actor.posY + actor.hitOffsetY;
    int nextX = actor.posX;
    int nextY = actor.posY;
    // The probe step is 4 px for kind 0 and 2 px for other kinds, with opposite sign for the same
    // direction.
    switch (actor.direction) {
      case 1:
        boxY += (actor.kind == 0 ? 4 : -2);
        nextY += (actor.kind == 0 ? 4 : -2);
        break;
      case 2:
        boxY += (actor.kind == 0 ? -4 : 2);
        nextY += (actor.kind == 0 ? -4 : 2);
        break;
      case 3:
        boxX += (actor.kind == 0 ? 4 : -2);
        nextX += (actor.kind == 0 ? 4 : -2);
        break;
      case 4:
        boxX += (actor.kind == 0 ? -4 : 2);
        nextX += (actor.kind == 0 ? -4 : 2);
        break;
    }
    // Kind 0 needs only its left edge at x >= 4 and its bottom inside the map. Other kinds need a
    // 10 px margin at left and top and their full width inside. Only the second case sets blocked.
    if (actor.kind == 0) {
      if (nextX < 4 || nextY < 0 || nextX >= this.mapCols * this.tileWidth || nextY + actor.height >= this.mapRows * this.tileHeight) {
        return false;
      }
    } else if (nextX < 10 || nextY < 10 || nextX + actor.width >= this.mapCols * this.tileWidth || nextY + actor.height >= this.mapRows * this.tileHeight) {
      blocked = true;
      return false;
    }
    // Probe the edges, corners and centre of the collision box against the tile map
    collideIndex = 0;
    // Nine probe points are tested: the four edge midpoints, the four corners and the centre.
    // Pixels become cells by integer division, e.g. boxX 50 with tileWidth 16 gives column 3.
    if (!isWalkable((boxX + actor.hitWidth / 2) / this.tileWidth, boxY / this.tileHeight)) {
      blocked = true;
      return false;
    }
    collideIndex = 0;
    if (!isWalkable((boxX + actor.hitWidth / 2) / this.tileWidth, (boxY + actor.hitHeight) / this.tileHeight)) {
      blocked = true;
      return false;
    }
    collideIndex = 0;
    if (!isWalkable(boxX / this.tileWidth, (boxY + actor.hitHeight / 2) / this.tileHeight)) {
      blocked = true;
      return false;
    }
    collideIndex = 0;
    if (!isWalkable((boxX + actor.hitWidth) / this.tileWidth, (boxY + actor.hitHeight / 2) / this.tileHeight)) {
      blocked = true;
      return false;
    }
    collideIndex = 0;
    if (!isWalkable(boxX / this.tileWidth, boxY / this.tileHeight)) {
      blocked = true;
      return false;
    }
    collideIndex = 0;
    if (!isWalkable((boxX + actor.hitWidth) / this.tileWidth, boxY / this.tileHeight)) {
      blocked = true;
      return false;
    }
    collideIndex = 0;
    if (!isWalkable((boxX + actor.hitWidth) / this.tileWidth, (boxY + actor.hitHeight) / this.tileHeight)) {
      blocked = true;
      return false;
    }
    collideIndex = 0;
    if (!isWalkable(boxX / this.tileWidth, (boxY + actor.hitHeight) / this.tileHeight)) {
      blocked = true;
      return false;
    }
    collideIndex = 0;
    if (!isWalkable((boxX + actor.hitWidth / 2) / this.tileWidth, (boxY + actor.hitHeight / 2) / this.tileHeight)) {
      blocked = true;
      return false;
    }
    // Other actors' boxes are in screen coordinates (Actor.containsPoint), so the mover's box joins
    // them there.
    boxX += offsetX;
    boxY += offsetY;
    boolean clear = true;
    // Only actors that are visible, active and of kind below 20 can block. An actor with the same
    // id as the mover is skipped, so the mover never blocks itself.
    for (int i = 0; i < actorCount; i++) {
      if (isOnScreen(actors[i]) && actors[i].kind < 20 && actors[i].visible) {
        int tileDx = Math.abs(actors[i].posX - actor.posX) / this.tileWidth;
        int tileDy = Math.abs(actors[i].posY - actor.posY) / this.tileHeight;
        if (actors[i].id != actor.id) {
          // Tests the mover's four box corners and centre against the other actor. The first hit
          // stops further tests.
          if (actors[i].containsPoint(boxX, boxY)) {
            clear = false;
          } else {
            if (actors[i].containsPoint(boxX + actor.hitWidth, boxY)) {
              clear = false;
            } else {
              if (actors[i].containsPoint(boxX, boxY + actor.hitHeight)) {
                clear = false;
              } else {
                if (actors[i].containsPoint(boxX + actor.hitWidth, boxY + actor.hitHeight)) {
                  clear = false;
                } else {
                  if (actors[i].containsPoint(boxX + actor.hitWidth / 2, boxY + actor.hitHeight / 2)) {
                    clear = false;
                  }
                }
              }
            }
          }
          // The first overlapping actor in array order decides the result. Kind 0 meeting an actor
          // with eventId > 0 records that actor's id without setting blocked. Any other kind
          // meeting kind 0 flags an attack and records its own id. Every other overlap is a plain
          // block.
          if (!clear) {
            if (actor.kind == 0 && actors[i].eventId > 0) {
              blockerType = actors[i].id;
            } else if (actor.kind != 0 && actors[i].kind == 0) {
              attackPending = true;
              blockerType = actor.id;
            } else {
              blocked = true;
            }
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Shifts screen and world coordinates by the same amount, so the sprite keeps its place relative
   * to the map. A null or inactive actor is left untouched.
   */
  private void moveActor(Actor actor, int amount) {
    // Scripted moves (screens -26 and -30) walk the actor: the walking frame of its facing, as
    // updateChase sets it, then the step. The group move counts an actor as arrived only from a
    // walking frame (action above 2).
    actor.setDir(actor.direction);
    int walk = actor.direction == 1 ? 4 : (actor.direction == 2 ? 3 : 5);
    if (actor.action != walk) actor.setAction(walk);
    pushSprite(actor, amount);
  }

  private void pushSprite(Actor actor, int amount) {
    if (guardKey3 != GuardTable.keys[3]) return;
    if (actor != null && actor.visible) {
      switch (actor.direction) {
        case 1:
          actor.viewY -= amount;
          actor.posY -= amount;
          break;
        case 2:
          actor.viewY += amount;
          actor.posY += amount;
          break;
        case 3:
          actor.viewX -= amount;
          actor.posX -= amount;
          break;
        case 4:
          actor.viewX += amount;
          actor.posX += amount;
          break;
      }
      return;
    }
  }

  /**
   * Reads x as column and y as row. Out-of-range cells return false, so callers may pass cells
   * beyond the map edge without checking.
   */
  public boolean isWalkable(int x, int y) {
    if (guardKey4 != GuardTable.keys[4]) return false;
    if (x >= 0 && x < this.mapCols && y >= 0 && y < this.mapRows && tileFlags[x][y] > 0 && this.byteTable[x][y] >= 0) {
      return true;
    }
    return false;
  }

  /**
   * offsetX and offsetY are zero or negative, so Math.abs gives the view's top-left corner in map
   * pixels. The left margin is two widths wide, the right margin one width. For example, with
   * offsetX -100, screenWidth 176 and width 16, x passes when 68 < worldX < 292.
   */
  public boolean isOnScreen(Actor actor) {
    if (guardKey0 != GuardTable.keys[0]) return false;
    if (actor != null && !actor.hidden && actor.visible) {
      if (actor.posX + 2 * actor.width > Math.abs(offsetX) && actor.posY + actor.height > Math.abs(offsetY) && actor.posX - actor.width < Math.abs(offsetX) + this.screenWidth && actor.posY < Math.abs(offsetY) + this.screenHeight) {
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Returns false only when the player's centre is short of the screen midpoint for dir. Example:
   * screenWidth 176 gives halfWidth 88, so dir 3 needs centerX >= 88. Unknown directions return
   * true.
   */
  public boolean isPastCentre(int dir) {
    if (guardKey4 != GuardTable.keys[4]) return false;
    int centerX = player.viewX + player.width / 2;
    int centerY = player.viewY + player.height / 2;
    int halfWidth = this.screenWidth >> 1;
    int halfHeight = this.screenHeight >> 1;
    if (dir == 3) {
      if (centerX < halfWidth) return false;
      return true;
    }
    if (dir == 4) {
      if (centerX > halfWidth) return false;
      return true;
    }
    if (dir == 1) {
      if (centerY < halfHeight) return false;
      return true;
    }
    if (dir == 2) {
      if (centerY > halfHeight) return false;
      return true;
    }
    return true;
  }

  /**
   * Dirs 1 and 3 lower the offset and stop at screen size minus map size. For example, 40 columns
   * of 16 px on a 176 px screen stop at -464. Dirs 2 and 4 raise it and stop at 0. Returns whether
   * a scroll happened. Unknown dirs return true without scrolling.
   */
  public boolean scrollMap(int dir, int speed) {
    if (guardKey6 != GuardTable.keys[6]) return false;
    switch (dir) {
      case 1:
        if (offsetY > this.screenHeight - this.mapRows * this.tileHeight) {
          offsetY -= speed;
          return true;
        }
        return false;
      case 2:
        if (offsetY < 0) {
          offsetY += speed;
          return true;
        }
        return false;
      case 3:
        if (offsetX > this.screenWidth - this.mapCols * this.tileWidth) {
          offsetX -= speed;
          return true;
        }
        return false;
      case 4:
        if (offsetX < 0) {
          offsetX += speed;
          return true;
        }
        return false;
    }
    return true;
  }

  /**
   * Past the midpoint, the map scrolls 3 px and the player is also moved. At the map limit, or
   * before the midpoint, only the player moves, kept inside the screen rectangle.
   */
  private void updateCamera(int dir) {
    if (guardKey6 != GuardTable.keys[6]) return;
    if (isPastCentre(dir)) {
      if (scrollMap(dir, 3)) {
        player.shift(dir, 3);
      } else {
        player.moveWithin(dir, 0, 0, this.screenWidth, this.screenHeight, 3, 3);
      }
    } else {
      player.moveWithin(dir, 0, 0, this.screenWidth, this.screenHeight, 3, 3);
    }
  }

  /**
   * The slots are nulled while actorCount and effectCount still hold their old values. Zeroing the
   * counts first would leave the references in the arrays. mapCols, mapRows and the tile sizes are
   * not cleared.
   */
  public void clearGameState(boolean clearPlayer) {
    if (guardKey1 != GuardTable.keys[1]) return;
    if (clearPlayer) player = null;
    for (int i = 0; i < actorCount; i++) actors[i] = null;
    for (int i = 0; i < effectCount; i++) effects[i] = null;
    actorCount = 0;
    this.effectCount = 0;
    this.mapName = null;
    this.frameImage2 = null;
    this.mapImage = null;
    this.bgImage2 = null;
    this.overlayImage2 = null;
    releaseImages();
    updateFrame();
    this.byteTable = null;
    tileFlags = null;
    commonPack = null;
    this.menuIndex = 0;
    // Runs after every map, image and table reference has been dropped, so a collection can
    // reclaim them.
    System.gc();
  }

  /**
   * Every type takes the default branch. The caller's screen is saved in returnState before
   * switching, so it can be restored when the message closes.
   */
  public void showMessage(String msg, int type) {
    if (guardKey6 != GuardTable.keys[6]) return;
    this.menuState = (byte) type;
    switch (type) {
      default:
        setScriptState(4);
        this.returnState = currentScreen;
        currentScreen = -28;
        this.dialogText = msg;
        this.delay = 50;
        return;

    }
  }

  /**
   * Opens the quest screen for questId and saves the current screen in returnState. extraCount is
   * reset to 0 first. bonusB and bonusE are not reset, so quests that don't set them keep earlier
   * values. An unknown questId keeps the previous labelTexts.
   */
  private void showQuest(int questId) {
    if (guardKey1 != GuardTable.keys[1]) return;
    setScriptState(4);
    this.returnState = currentScreen;
    currentScreen = -33;
    this.bonusA = questId;
    // 240 px wide screens place the text at 90, all others at 60.
    if (this.screenWidth == 240) this.menuY = 90;
    else this.menuY = 60;
    // Text wraps 30 px narrower than the screen, leaving room for a border.
    int textWidth = this.screenWidth - 30;
    this.extraCount = 0;
    switch (questId) {
      case 1:
        this.labelTexts = wrapText("\u5230\u5927\u751F\u5802\u53D6\u56DE\u767D\u7D20\u8D1E\u5B9A\u7684\u836F\u6750\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 50;
        this.bonusD = 100;
        this.extraCount = 0;
        break;
      case 2:
        this.labelTexts = wrapText("\u5230\u4fdd\u548c\u5802\u53bb\u770b\u770b\u6709\u6ca1\u6709\u9700\u8981\u5e2e\u5fd9\u7684", textWidth, this.textFont, '\n');
        this.bonusC = 60;
        this.bonusD = 130;
        break;
      case 3:
        this.labelTexts = wrapText("\u5206\u522B\u5230\u82CF\u5DDE\u897F\u8857\uFF0C\u82CF\u5DDE\u4E2D\u8857\uFF0C\u82CF\u5DDE\u4E1C\u8857\u7684\u6C34\u4E95\u65BD\u653E\u7B26\u6C34\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 100;
        this.bonusD = 300;
        this.extraCount = 3;
        // Quests 3 and 38 also set player.questStage, so player must not be null when they open.
        player.questStage = 1;
        break;
      case 4:
        this.labelTexts = wrapText("\u5230\u4FDD\u548C\u5802\u53BB\u770B\u770B\u4F1A\u53D1\u751F\u4EC0\u4E48\u4E8B\u60C5\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 70;
        this.bonusD = 130;
        break;
      case 5:
        this.labelTexts = wrapText("\u5230\u82CF\u5DDE\u4E1C\u8857\u7684\u540C\u798F\u8336\u697C\u53BB\u4E70\u70B9\u5FC3\uFF0C\u5E76\u628A\u70B9\u5FC3\u5E26\u56DE\u4FDD\u548C\u5802\u53BB\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 70;
        this.bonusD = 150;
        break;
      case 6:
        this.labelTexts = wrapText("\u5230\u4E1C\u95E8\u5916\u6D88\u706D\u4E94\u53EA\u5438\u8840\u866B\u3002\u4ECE\u82CF\u5DDE\u4E1C\u8857\u7684\u5357\u5927\u95E8\u51FA\u53E3\u53EF\u5230\u8FBE\u4E1C\u95E8\u5916\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 200;
        this.bonusD = 500;
        this.extraCount = 5;
        break;
      case 7:
        this.labelTexts = wrapText("\u5230\u8346\u5e73\u8c37\u8c03\u67e5\u60c5\u51b5\u3002\u4ece\u4e1c\u95e8\u5916\u5357\u51fa\u53e3\u53ef\u5230\u8fbe\u8346\u5e73\u8c37\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 100;
        this.bonusD = 300;
        this.bonusB = 2;
        break;
      case 8:
        this.labelTexts = wrapText("\u6253\u5012\u8FD9\u4E24\u4E2A\u65E0\u803B\u5F3A\u76D7\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 150;
        this.bonusD = 300;
        this.extraCount = 2;
        break;
      case 9:
        this.labelTexts = wrapText("\u5230\u4FDD\u548C\u5802\u627E\u8BB8\u4ED9\u62FF\u91D1\u4E1D\u4E07\u5E94\u818F\uFF0C\u7136\u540E\u8FD4\u56DE\u5C71\u6D1E\u7ED9\u4FA0\u5BA2\u7597\u4F24\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 200;
        this.bonusD = 250;
        this.bonusE = 3;
        break;
      case 10:
        this.labelTexts = wrapText("\u5230\u4FDD\u548C\u5802\u627E\u8BB8\u4ED9\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 200;
        this.bonusD = 300;
        this.bonusE = 0;
        break;
      case 11:
        this.labelTexts = wrapText("\u5230\u4E1C\u95E8\u5916\u81F3\u864E\u4E18\u5C71\u6D1E\u4E00\u5E26\uFF0C\u51FB\u8D25\u5C71\u8D3C\uFF0C\u6536\u96C66\u4EFD\u6C34\u94F6\u7C89", textWidth, this.textFont, '\n');
        this.bonusC = 400;
        this.bonusD = 500;
        this.extraCount = 6;
        break;
      case 12:
        this.labelTexts = wrapText("\u628a\u89e3\u836f\u9001\u7ed9\u4ec7\u65ad\u4e91\uff0c\u4ed6\u5728\u864e\u4e18\u5c71\u5c71\u6d1e\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 200;
        this.bonusD = 300;
        break;
      case 13:
        this.labelTexts = wrapText("\u8C03\u67E5\u864E\u4E18\u5C71\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 200;
        this.bonusD = 300;
        break;
      case 14:
        this.labelTexts = wrapText("\u51fb\u8d25\u4ec7\u4eba", textWidth, this.textFont, '\n');
        this.bonusC = 300;
        this.bonusD = 400;
        break;
      case 15:
        this.labelTexts = wrapText("\u56de\u864e\u4e18\u5c71\u6d1e\u544a\u8bc9\u5e08\u5085\u5173\u4e8e\u9047\u5230\u4ec7\u5bb6\u7684\u4e8b\u60c5", textWidth, this.textFont, '\n');
        this.bonusC = 200;
        this.bonusD = 300;
        break;
      case 16:
        this.labelTexts = wrapText("\u51fb\u8d25\u4e24\u4e2a\u4ec7\u5bb6", textWidth, this.textFont, '\n');
        this.bonusC = 300;
        this.bonusD = 500;
        this.extraCount = 2;
        break;
      case 17:
        this.labelTexts = wrapText("\u56DE\u82CF\u5DDE\u57CE\u4FDD\u548C\u5802", textWidth, this.textFont, '\n');
        this.bonusC = 300;
        this.bonusD = 400;
        this.bonusB = 3;
        break;
      case 18:
        this.labelTexts = wrapText("\u627E\u5230\u91D1\u5C71\u5BFA\u836F\u5703", textWidth, this.textFont, '\n');
        this.bonusC = 500;
        this.bonusD = 1000;
        break;
      case 19:
        this.labelTexts = wrapText("\u6253\u8D25\u8FD9\u4E24\u4E2A\u62E6\u8DEF\u6B66\u50E7", textWidth, this.textFont, '\n');
        this.bonusC = 500;
        this.bonusD = 1200;
        this.extraCount = 2;
        break;
      case 20:
        this.labelTexts = wrapText("\u5230\u91D1\u5C71\u5BFA\u836F\u94FA\u91C7\u96C66\u4E2A\u5C71\u8C46\u6839\uFF0C", textWidth, this.textFont, '\n');
        this.bonusC = 500;
        this.bonusD = 1500;
        this.extraCount = 6;
        break;
      case 21:
        this.labelTexts = wrapText("\u628A\u5C71\u8C46\u6839\u9001\u56DE\u7ED9\u8BB8\u4ED9\uFF0C\u4ED6\u5728\u8BB8\u5B85\u4E3B\u4EBA\u623F\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 400;
        this.bonusD = 700;
        break;
      case 22:
        this.labelTexts = wrapText("\u5230\u738B\u6C38\u660C\u5B85\u53BB\u6253\u63A2\u6253\u63A2\u3002\u738B\u6C38\u660C\u5B85\u7531\u82CF\u5DDE\u897F\u8857\u897F\u5357\u89D2\u8FDB\u5165\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 500;
        this.bonusD = 1000;
        this.bonusB = 4;
        break;
      case 23:
        this.labelTexts = wrapText("\u56DE\u8BB8\u5B85\u9080\u8BF7\u8BB8\u4ED9\u53BB\u798F\u6D4E\u89C2\u3002\u8BB8\u4ED9\u5728\u8BB8\u5B85\u4E3B\u4EBA\u623F\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 500;
        this.bonusD = 1000;
        break;
      case 24:
        this.labelTexts = wrapText("\u5230\u798F\u6D4E\u89C2\u7B49\u8BB8\u4ED9\u3002\u798F\u6D4E\u89C2\u5728\u82CF\u5DDE\u4E1C\u8857\u7684\u4E1C\u5317\u5165\u53E3\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 500;
        this.bonusD = 1000;
        break;
      case 25:
        this.labelTexts = wrapText("\u8D76\u7D27\u56DE\u5230\u8BB8\u5B85\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 550;
        this.bonusD = 1000;
        break;
      case 26:
        this.labelTexts = wrapText("\u51FB\u8D25\u95E8\u795E\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 1000;
        this.bonusD = 2000;
        break;
      case 27:
        this.labelTexts = wrapText("\u5230\u8BB8\u5B85\u4E3B\u4EBA\u623F\u627E\u767D\u7D20\u8D1E\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 500;
        this.bonusD = 700;
        this.bonusB = 5;
        break;
      case 28:
        this.labelTexts = wrapText("\u5230\u9189\u6708\u697C\u91C7\u529E\u8FC7\u8282\u7269\u54C1\u3002\u91C7\u529E\u5B8C\u6210\u540E\u9001\u56DE\u5230\u8BB8\u5B85\u4E3B\u4EBA\u623F\u7ED9\u767D\u7D20\u8D1E\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 600;
        this.bonusD = 1200;
        break;
      case 29:
        this.labelTexts = wrapText("\u5230\u91D1\u5C71\u5BFA\u9644\u8FD1\u51FB\u8D25\u6B66\u50E715\u4E2A\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 1200;
        this.bonusD = 3000;
        this.extraCount = 15;
        break;
      case 30:
        this.labelTexts = wrapText("\u56DE\u8BB8\u5B85\u4E3B\u4EBA\u623F\u627E\u767D\u7D20\u8D1E\u3002 ", textWidth, this.textFont, '\n');
        this.bonusC = 800;
        this.bonusD = 1000;
        break;
      case 31:
        this.labelTexts = wrapText("\u5230\u82CF\u5DDE\u4E2D\u8857\u4E1C\u5317\u89D2\u627E\u5230\u8427\u96E8\u6B8B\u4F4F\u5904\uFF0C\u5411\u4ED6\u6253\u542C\u4E94\u8272\u571F\u5982\u4F55\u83B7\u5F97\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 1000;
        this.bonusD = 1200;
        break;
      case 32:
        this.labelTexts = wrapText("\u5230\u6DEE\u897F\u5C71\u548C\u6DEE\u4E1C\u5C71\uFF0C\u51FB\u8D25\u5C71\u8D3C\uFF0C\u6536\u96C65\u4EFD\u8272\u783E\u7CBE\u77F3\u3002\u518D\u56DE\u6765\u627E\u8427\u96E8\u6B8B\u63D0\u70BC\u4E94\u8272\u571F\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 1800;
        this.bonusD = 2000;
        this.extraCount = 5;
        break;
      case 33:
        this.labelTexts = wrapText("\u5230\u82CF\u5DDE\u897F\u8857\u627E\u8001\u767E\u6653\uFF0C\u4E86\u89E3\u5982\u4F55\u83B7\u5F97\u4E09\u6627\u771F\u706B\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 600;
        this.bonusD = 1000;
        break;
      case 34:
        this.labelTexts = wrapText("\u5230\u91D1\u5C71\u5BFA\u627E\u4E3B\u6301\u8981\u4E09\u6627\u771F\u706B", textWidth, this.textFont, '\n');
        this.bonusC = 1200;
        this.bonusD = 2000;
        break;
      case 35:
        this.labelTexts = wrapText("\u901F\u901F\u5230\u8BB8\u4ED9\u8EAB\u8FB9\u3002\u4EE5\u4FDD\u4ED6\u7075\u9B42\u4E0D\u6563\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 1500;
        this.bonusD = 1500;
        break;
      case 36:
        this.labelTexts = wrapText("\u5230\u8001\u767E\u6653\u90A3\u91CC\u8BE2\u95EE\u5982\u4F55\u53BB\u7476\u6C60\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 600;
        this.bonusD = 1000;
        break;
      case 37:
        this.labelTexts = wrapText("\u524D\u5F80\u7476\u6C60\u642D\u6551\u767D\u7D20\u8D1E\u3002\u5E76\u6253\u8D25\u4ED9\u9E64\u7AE5\u5B50\u53D6\u5F97\u7075\u829D\u4ED9\u8349\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 2000;
        this.bonusD = 4000;
        break;
      case 38:
        this.labelTexts = wrapText("\u56DE\u5230\u8BB8\u5B85\u4E3B\u4EBA\u623F\u7528\u7075\u829D\u8349\u6551\u6D3B\u8BB8\u4ED9\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 600;
        this.bonusD = 1000;
        player.questStage = 5;
        break;
      case 39:
        this.bonusB = 6;
        this.labelTexts = wrapText("\u8BB8\u4ED9\u88AB\u6CD5\u6D77\u8BF1\u9A97\u5230\u91D1\u5C71\u5BFA\uFF0C\u5230\u91D1\u5C71\u5BFA\u63A2\u660E\u60C5\u51B5\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 600;
        this.bonusD = 2000;
        break;
      case 40:
        this.labelTexts = wrapText("\u51FB\u8D25\u6CD5\u6D77\u3002", textWidth, this.textFont, '\n');
        this.bonusC = 2000;
        this.bonusD = 5000;
        break;
    }
  }

	public byte moveCount;
	public Image barCap;
	private final byte settingByte;
	private final byte optionByte;
	public final byte screenCode;
	public int actorIdCounter;
	public String levelName;
	private byte[] flickerFrames;
	public int currentTrack;
	public boolean committed;
	public byte pendingMoves;
	public int[] actorIndex;
	public int[] recordXs;
	public int[] recordYs;
	public int[] moveStep;
	public boolean hudVisible;
	private int barPhase;
	public int fadeBlockHeight;

	// Guard values: each method returns at once when its value differs from GuardTable's entry

	/**
	 * Every state takes the default branch. The current screen is saved in returnState before
	 * switching to -29, so it can be restored when the 50-tick delay ends.
	 */
	public void setTitle(String nameString, int state) {
		if (guardKey6 != GuardTable.table[6]) return;
		menuState = (byte)state;
		switch (state) {
		default:
			{
				setScriptState(4);
				returnState = currentScreen;
				currentScreen = -29;
				dialogText = nameString;
				delay = 50;
			}
			return;
		}
	}

	/**
	 * Fills the first slot whose id is 0, so 0 marks a free slot. If every slot is taken, the item
	 * is silently dropped.
	 */
	public void addBagItem(int id, int count, int dur) {
		if (guardKey7 != GuardTable.table[7]) return;
		for (int i = 0; i < bagIds.length; i++) {
			if (bagIds[i] == 0) {
				bagIds[i] = (byte)id;
				bagCounts[i] = (byte)count;
				bagDurability[i] = (byte)dur;
				break;
			}
		}
	}

	/**
	 * id indexes the actors array directly; it is not an actor's id.
	 */
	private void setActorVisible(int id, int visible) {
		if (guardKey3 != GuardTable.table[3]) return;
		actors[id].visible = visible != 0;
	}

	/**
	 * Each scripted move (panCamera, walkPlayerBy, moveActorBy) stores its offsets and target
	 * screen, then calls setScriptState(4), so the next phase sees them already set.
	 */
	private void panCamera(int dx, int dy, int step) {
		if (guardKey4 != GuardTable.table[4]) return;
		dirty = true;
		moveDx = dx;
		moveDy = dy;
		moveStepSize = step;
		gameX = offsetX;
		gameY = offsetY;
		currentScreen = 107;
		setScriptState(4);
	}

	private void walkPlayerBy(int dx, int dy) {
		if (guardKey1 != GuardTable.table[1]) return;
		dirty = true;
		moveDx = dx;
		moveDy = dy;
		currentScreen = 108;
		setScriptState(4);
	}

	/**
	 * Same stance-to-facing and frame mapping as in spawnActor; kind values outside 1 to 4 leave
	 * facing and frame unchanged.
	 */
	private void setDirection(int actorId, String messageText) {
		if (guardKey4 != GuardTable.table[4]) return;
		findActorById(actorId).direction = (byte)parseDirection(messageText);
		switch (findActorById(actorId).direction) {
		case 1:
			findActorById(actorId).flip = 1;
			findActorById(actorId).setAction(1);
			break;
		case 2:
			findActorById(actorId).flip = 1;
			findActorById(actorId).setAction(0);
			break;
		case 3:
			findActorById(actorId).flip = -1;
			findActorById(actorId).setAction(2);
			break;
		case 4:
			findActorById(actorId).flip = 1;
			findActorById(actorId).setAction(2);
			break;
		default:
			break;
		}
	}

	/**
	 * Sign picks the start side. For motion 1 the actor starts at baseX; for -1 it starts distX
	 * earlier, e.g. baseX 48 and xOffset 16 give startX 32. The vertical cases (2, -2) take their
	 * distance from endX.
	 */
	private void setPatrol(int actorIndex, int xOffset, int endX, int speed, int motion) {
		if (guardKey1 != GuardTable.table[1]) return;
		actors[actorIndex].patrolDir = motion;
		if (motion == 1) {
			actors[actorIndex].minX = actors[actorIndex].posX;
			actors[actorIndex].rangeX = xOffset;
		} else if (motion == -1) {
			actors[actorIndex].rangeX = xOffset;
			actors[actorIndex].minX = actors[actorIndex].posX - actors[actorIndex].rangeX;
		}
		if (motion == 2) {
			actors[actorIndex].minY = actors[actorIndex].posY;
			actors[actorIndex].rangeY = endX;
		} else if (motion == -2) {
			actors[actorIndex].rangeY = endX;
			actors[actorIndex].minY = actors[actorIndex].posY - actors[actorIndex].rangeY;
		}
		actors[actorIndex].speed = (byte)speed;
	}

	private void moveActorBy(int mapIndex, int dx, int dy, int mode) {
		if (guardKey5 != GuardTable.table[5]) return;
		moveSpeed = mode;
		dirty = true;
		moveActorIndex = mapIndex;
		moveDx = dx;
		moveDy = dy;
		currentScreen = -26;
		setScriptState(4);
	}

	/**
	 * pendingMoves is raised first, so the n-th call writes slot n-1. Slots fill in call order and
	 * stay pending until startGroupMove.
	 */
	private void queueGroupMove(int actorId, int x, int y, int dir) {
		if (guardKey5 != GuardTable.table[5]) return;
		pendingMoves++;
		recordXs[pendingMoves - 1] = x;
		recordYs[pendingMoves - 1] = y;
		actorIndex[pendingMoves - 1] = actorId;
		moveStep[pendingMoves - 1] = dir;
	}

	/**
	 * Publishes the pending count as moveCount before switching to screen -30.
	 */
	private void startGroupMove() {
		if (guardKey3 != GuardTable.table[3]) return;
		moveCount = pendingMoves;
		dirty = true;
		committed = true;
		// run() moves the group on screen -30 under its own names; the queue starts over for the
		// next group
		groupActors = actorIndex;
		groupDx = recordXs;
		groupDy = recordYs;
		groupSpeeds = moveStep;
		moverCount = moveCount;
		groupRemaining = moveCount;
		groupMoving = committed;
		pendingMoves = 0;
		currentScreen = -30;
		setScriptState(4);
	}

	/**
	 * Offsets go back to 0 first, so the camera walks from the origin in 3-pixel steps. E.g. width
	 * 10 with tileWidth 16 is 160 pixels, which takes 54 calls.
	 */
	public void placePlayerAt(int width, int height) {
		if (guardKey5 != GuardTable.table[5]) return;
		offsetX = offsetY = 0;
		player.reset();
		for (int i = 0; i < width * tileWidth; i += 3) {
			updateCamera(3);
		}
		for (int i = 0; i < height * tileHeight; i += 3) {
			updateCamera(1);
		}
	}

	/**
	 * Modes 0 and 1 toggle rain, and 10 and 11 toggle the HUD; any other value changes nothing.
	 * The rain image is loaded once and kept.
	 */
	private void setRainMode(int mode) {
		if (guardKey3 != GuardTable.table[3]) return;
		if (mode == 1) {
			rainOn = true;
			if (backgroundImage == null) {
				backgroundImage = loadImage("/rain.png");
			}
		} else if (mode == 0) {
			rainOn = false;
		}
		if (mode == 10) {
			hudVisible = false;
		} else if (mode == 11) {
			hudVisible = true;
		}
	}

	/**
	 * The counter is raised before use, so ids start at 1. Positions are in tiles: x 5 with
	 * tileWidth 16 gives baseX 80. Only visible == 1 makes the actor visible.
	 */
	public Actor spawnActor(int state, int stance, int x, int y, int visible, int frameDelay, int flag) {
		if (guardKey7 != GuardTable.table[7]) return null;
		actorIdCounter++;
		Actor actor = new Actor(state, actorIdCounter);
		if (stance == 3) {
			actor.flip = -1;
		} else {
			actor.flip = 1;
		}
		// facing is set before setStance and again in the switch below; the switch's value is the
		// one kept.
		actor.setDir(stance);
		switch (stance) {
		case 1:
			actor.flip = 1;
			actor.setAction(1);
			break;
		case 2:
			actor.flip = 1;
			actor.setAction(0);
			break;
		case 3:
			actor.setAction(2);
			actor.flip = -1;
			break;
		case 4:
			actor.flip = 1;
			actor.setAction(2);
			break;
		default:
			break;
		}
		actor.posX = x * tileWidth;
		actor.posY = y * tileHeight;
		actor.visible = visible == 1;
		actor.layer = flag;
		// Appends at actorCount; the array itself is not grown here.
		actors[actorCount] = actor;
		actorCount++;
		return actor;
	}

	public Actor spawnNamedActor(int state, int stance, int x, int y, int visible, String nameString, int flag) {
		if (guardKey7 != GuardTable.table[7]) return null;
		actorIdCounter++;
		Actor actor = new Actor(state, actorIdCounter);
		actor.name = nameString;
		// the label is the NPC's own script, run by updateChase when the player comes near
		actor.talkScript = nameString;
		actor.canAlert = 1;
		if (stance == 3) {
			actor.flip = -1;
		} else {
			actor.flip = 1;
		}
		actor.setDir(stance);
		switch (stance) {
		case 1:
			actor.flip = 1;
			actor.setAction(1);
			break;
		case 2:
			actor.flip = 1;
			actor.setAction(0);
			break;
		case 3:
			actor.setAction(2);
			actor.flip = -1;
			break;
		case 4:
			actor.flip = 1;
			actor.setAction(2);
			break;
		default:
			break;
		}
		actor.posX = x * tileWidth;
		actor.posY = y * tileHeight;
		actor.visible = visible == 1;
		actor.layer = flag;
		actors[actorCount] = actor;
		actorCount++;
		return actor;
	}

	/**
	 * focusIndex -1 means nothing is focused while the level name is shown on screen 9.
	 */
	public void startLevel(String name) {
		if (guardKey0 != GuardTable.table[0]) return;
		dirty = true;
		frameCounter = 0;
		levelName = name;
		focusIndex = -1;
		hudVisible = false;
		loading = false;
		loadLoadingImages();
		currentScreen = 9;
	}

	public void resetLevel() {
		if (guardKey3 != GuardTable.table[3]) return;
		loading = true;
		loadingImages = null;
		badgeImage = null;
		barWidth = 0;
		barPhase = 0;
		commonPack = null;
		dirty = false;
		menuIndex = 0;
		frameCounter = 0;
		// Old images are released above before collecting, so the new stage's images are loaded
		// into freed memory.
		System.gc();
		player.stopped = true;
		if (barCap == null) {
			barCap = loadImage("/jz.png");
		}
		// A negative cooldown applies a penalty once and resets it to 0.
		if (cooldown < 0) {
			cooldown = 0;
			// 3% of the experience between the previous and current level, truncated. E.g. 1000
			// minus 600 gives 12.
			int loss = 3 * (expForLevel(player.level) - expForLevel(player.level - 1)) / 100;
			player.exp -= loss;
			int goldLoss = player.level * 100;
			player.gold -= goldLoss;
			// Gold is floored at 0 but experience is not. The message shows the full gold amount
			// even when less was actually taken.
			if (player.gold < 0) {
				player.gold = 0;
			}
			showBanner("损失" + loss + "经验，" + player.level * 100 + "金钱");
		}
		// stages[2].id selects the image set. Some sets skip indexes, and those slots stay null.
		if (stages[2].value == 0) {
			tileImages = new Image[2];
			for (int i = 0; i < tileImages.length; i++) {
				tileImages[i] = loadImage("/w" + i + ".png");
			}
			bannerImage = loadImage("/shop.png");
		} else if (stages[2].value == 1) {
			tileImages = new Image[5];
			for (int i = 0; i < tileImages.length; i++) {
				if (i != 2) {
					tileImages[i] = loadImage("/w" + i + ".png");
				}
			}
			bannerImage = loadImage("/shop.png");
		} else if (stages[2].value == 2) {
			tileImages = new Image[7];
			for (int i = 0; i < tileImages.length; i++) {
				if (i != 2 && i != 0) {
					tileImages[i] = loadImage("/w" + i + ".png");
				}
			}
		} else if (stages[2].value == 8) {
			tileImages = new Image[6];
			for (int i = 0; i < tileImages.length; i++) {
				if (i == 5 || i == 0) {
					tileImages[i] = loadImage("/w" + i + ".png");
				}
			}
		} else if (stages[2].value == 9) {
			tileImages = new Image[6];
			for (int i = 0; i < tileImages.length; i++) {
				if (i == 5 || i == 0) {
					tileImages[i] = loadImage("/w" + i + ".png");
				}
			}
		} else if (stages[2].value == 10) {
			tileImages = new Image[6];
			for (int i = 0; i < tileImages.length; i++) {
				if (i == 5) {
					tileImages[i] = loadImage("/w" + i + ".png");
				}
			}
		} else if (stages[2].value == 21) {
			if (stages[0].value == 51) {
				bannerImage = loadImage("/snake.png");
			}
			if (stages[0].value >= 51 && stages[0].value < 65) {
				bgImage = loadImage("/dxx.png");
			}
		} else if (stages[2].value == 32 || stages[2].value == 38) {
			bossImage = loadImage("/hole.png");
		} else if (stages[2].value == 43) {
			// Only when stages[0].id is 38 do flags in stages 12 to 16 hide actors 1 to 5, one
			// flag per actor.
			if (stages[0].value == 38) {
				if (stages[12].value == 1) {
					actors[1].visible = false;
				}
				if (stages[13].value == 1) {
					actors[2].visible = false;
				}
				if (stages[14].value == 1) {
					actors[3].visible = false;
				}
				if (stages[15].value == 1) {
					actors[4].visible = false;
				}
				if (stages[16].value == 1) {
					actors[5].visible = false;
				}
			}
		} else if (stages[2].value == 49 || stages[2].value == 46) {
			tileImages = new Image[1];
			tileImages[0] = loadImage("/xl.png");
		} else if (stages[2].value == 50 || stages[2].value == 55) {
			tileImages = new Image[1];
			tileImages[0] = loadImage("/joss.png");
		} else if (stages[2].value == 36 || stages[2].value == 40) {
			tileImages = new Image[1];
			tileImages[0] = loadImage("/boat.png");
		} else if (stages[2].value == 51) {
			frameImages = new Image[3];
			for (int i = 0; i < frameImages.length; i++) {
				frameImages[i] = loadImage("/bs" + i + ".png");
			}
		} else if (stages[2].value == 62) {
			frameImages = new Image[3];
			for (int i = 0; i < frameImages.length; i++) {
				frameImages[i] = loadImage("/x" + i + ".png");
			}
		} else if (stages[2].value == 64) {
			frameImages = new Image[4];
			for (int i = 0; i < frameImages.length; i++) {
				frameImages[i] = loadImage("/fhx" + i + ".png");
			}
		}
		if (bridgeImage == null) {
			bridgeImage = loadImage("/right.png");
		}
		if (arrowImage == null) {
			arrowImage = loadImage("/up.png");
		}
		if (enemyImage == null) {
			enemyImage = loadImage("/down.png");
		}
		flashImage = null;
		fadeBlockHeight = 0;
		stages[8].value = 0;
		stages[25].value = 0;
		currentScreen = 6;
		// The track is changed only when it differs, so the music that is already playing does not
		// restart.
		if (currentTrack != mapMusicTrack()) {
			setMusicTrack(mapMusicTrack());
		}
		needsRefresh = false;
		hudVisible = true;
	}

	// Line 0 and lines 3 to (style + 2) are drawn in the style's color, the rest in white
	private void drawItemInfo(Graphics g, int x, int y) {
		if (guardKey5 != GuardTable.table[5]) return;
		g.setColor(16777215);
		for (int i = 0; i < dialogLines.length; i++) {
			// selectedCell 0 draws every line in white. Values outside 0 to 4 draw nothing.
			if (selectedCell == 0) {
				g.drawString(dialogLines[i], x, y + i * lineHeight, 0);
			} else if (selectedCell == 1) {
				if (i == 0 || (i > 2 && i < 4)) {
					// The color is set for every line because the previous line may have left a
					// different one.
					g.setColor(0, 255, 0);
					g.drawString(dialogLines[i], x, y + i * lineHeight, 0);
				} else {
					g.setColor(16777215);
					g.drawString(dialogLines[i], x, y + i * lineHeight, 0);
				}
			} else if (selectedCell == 2) {
				if (i == 0 || (i > 2 && i < 5)) {
					g.setColor(15267336);
					g.drawString(dialogLines[i], x, y + i * lineHeight, 0);
				} else {
					g.setColor(16777215);
					g.drawString(dialogLines[i], x, y + i * lineHeight, 0);
				}
			} else if (selectedCell == 3) {
				if (i == 0 || (i > 2 && i < 6)) {
					g.setColor(5245424);
					g.drawString(dialogLines[i], x, y + i * lineHeight, 0);
				} else {
					g.setColor(16777215);
					g.drawString(dialogLines[i], x, y + i * lineHeight, 0);
				}
			} else if (selectedCell == 4) {
				if (i == 0 || (i > 2 && i < 7)) {
					g.setColor(11143414);
					g.drawString(dialogLines[i], x, y + i * lineHeight, 0);
				} else {
					g.setColor(16777215);
					g.drawString(dialogLines[i], x, y + i * lineHeight, 0);
				}
			}
		}
	}

	/**
	 * The bar grows 3 per frame until it passes centerX - 30, then shrinks 4 per frame until it
	 * goes negative, and phase 2 stops drawing it. E.g. width 240 grows to 93 in 31 frames and is
	 * gone 24 frames later.
	 */
	private void drawLevelBanner(Graphics g) {
		if (guardKey1 != GuardTable.table[1]) return;
		int centerX = screenWidth >> 1;
		int y = screenHeight * 2 / 3;
		if (barPhase == 0) {
			barWidth += 3;
			if (barWidth > centerX - 30) {
				barPhase = 1;
			}
		} else if (barPhase == 1) {
			barWidth -= 4;
			if (barWidth < 0) {
				barPhase = 2;
			}
		}
		if (barPhase != 2) {
			int barLeft = centerX - 7;
			// The clip limits drawing to the bar; it is restored to the full screen afterwards.
			g.setClip(barLeft - barWidth, y, 14 + barWidth * 2, 35);
			drawPanel(g, (screenWidth >> 1) - barWidth, y + 3, 2 * barWidth + 2, 29);
			g.drawImage(barCap, barLeft - barWidth, y, 0);
			g.drawImage(barCap, centerX + barWidth, y, 0);
			// Centers the name on screen using a fixed width per character.
			drawText(g, levelName, (screenWidth - levelName.length() * charWidth) >> 1, y + 8, 0, 16777215);
			g.setClip(0, 0, screenWidth, screenHeight);
		}
	}

	/**
	 * The border comes first, then the fill, then an inner band 2 pixels shorter at top and
	 * bottom. Each step paints over the previous one.
	 */
	private void drawPanel(Graphics g, int x, int y, int width, int height) {
		if (guardKey0 != GuardTable.table[0]) return;
		g.setColor(7292180);
		g.drawRect(x, y, width, height);
		g.setColor(9655827);
		g.fillRect(x + 1, y + 1, width - 2, height - 2);
		g.setColor(11760688);
		g.fillRect(x + 1, y + 3, width - 2, height - 6);
	}

	private void drawSoftKeyLabel(Graphics g, String text, boolean isAlignRight) {
		if (guardKey7 != GuardTable.table[7]) return;
		g.setColor(7375257);
		int bannerX = 0;
		int bannerY = screenHeight - lineHeight - 5;
		// When isAlignRight is false the banner touches the right edge; when true it stays at x 0.
		// It is one character wider than the text.
		if (!isAlignRight) {
			bannerX = screenWidth - (text.length() + 1) * charWidth;
		}
		drawPanel(g, bannerX, bannerY, (text.length() + 1) * charWidth, lineHeight + 5, true);
		g.setColor(16777215);
		drawText(g, text, bannerX + 5, bannerY + 2, 0, 16777215);
	}

	private void drawArrow(Graphics g, int x, int y, int anchor, int direction) {
		if (guardKey3 != GuardTable.table[3]) return;
		// The arrow strip (/lst.png, three 12 x 9 frames) and the four counters are what the
		// constructor loads as listImage and allocates as keyBuffer; resetLevel drops the strip.
		if (flashImage == null) {
			flashImage = listImage;
		}
		if (flickerFrames == null) {
			flickerFrames = keyBuffer;
		}
		// Each direction keeps its own counter, raised before the check. Counts 1 to 3 show offset
		// 0, 4 to 7 show -12, and 8 to 11 show -24; at 12 it draws offset 0 and wraps.
		flickerFrames[direction] = (byte)(flickerFrames[direction] + 1);
		switch (direction) {
		case 0:
			// The 12 by 9 clip shows one frame of a horizontal strip; directions 2 and 3 use 9 by
			// 12 for the rotated strip.
			g.setClip(x, y, 12, 9);
			if (flickerFrames[direction] < 4) {
				g.drawImage(flashImage, x, y, anchor);
				break;
			} else if (flickerFrames[direction] < 8) {
				g.drawImage(flashImage, x - 12, y, anchor);
				break;
			} else if (flickerFrames[direction] < 12) {
				g.drawImage(flashImage, x - 24, y, anchor);
				break;
			} else {
				g.drawImage(flashImage, x, y, anchor);
				flickerFrames[direction] = 0;
			}
			break;
		case 1:
			g.setClip(x, y, 12, 9);
			if (flickerFrames[direction] < 4) {
				drawImageMirror(g, flashImage, x, y, anchor);
				break;
			} else if (flickerFrames[direction] < 8) {
				drawImageMirror(g, flashImage, x - 12, y, anchor);
				break;
			} else if (flickerFrames[direction] < 12) {
				drawImageMirror(g, flashImage, x - 24, y, anchor);
				break;
			} else {
				drawImageMirror(g, flashImage, x, y, anchor);
				flickerFrames[direction] = 0;
			}
			break;
		case 2:
			g.setClip(x, y, 9, 12);
			if (flickerFrames[direction] < 4) {
				drawImageRot270(g, flashImage, x, y, anchor);
				break;
			} else if (flickerFrames[direction] < 8) {
				drawImageRot270(g, flashImage, x, y - 12, anchor);
				break;
			} else if (flickerFrames[direction] < 12) {
				drawImageRot270(g, flashImage, x, y - 24, anchor);
				break;
			} else {
				drawImageRot270(g, flashImage, x, y, anchor);
				flickerFrames[direction] = 0;
			}
			break;
		case 3:
			g.setClip(x, y, 9, 12);
			if (flickerFrames[direction] < 4) {
				drawImageRot90(g, flashImage, x, y, anchor);
				break;
			} else if (flickerFrames[direction] < 8) {
				drawImageRot90(g, flashImage, x, y - 12, anchor);
				break;
			} else if (flickerFrames[direction] < 12) {
				drawImageRot90(g, flashImage, x, y - 24, anchor);
				break;
			} else {
				drawImageRot90(g, flashImage, x, y, anchor);
				flickerFrames[direction] = 0;
			}
			break;
		default:
			break;
		}
	}

	// 8192 flips the image horizontally
	public static void drawImageMirror(Graphics g, Image img, int x, int y, int anchor) {
		if (guardKey2 != GuardTable.table[2]) return;
		DirectUtils.getDirectGraphics(g).drawImage(img, x, y, anchor, 8192);
	}

	private void drawImageRot180(Graphics g, Image img, int x, int y, int anchor) {
		if (guardKey3 != GuardTable.table[3]) return;
		// The last argument is the rotation in degrees passed to DirectGraphics.
		DirectUtils.getDirectGraphics(g).drawImage(img, x, y, anchor, 180);
	}

	private void drawImageRot90(Graphics g, Image img, int x, int y, int anchor) {
		if (guardKey3 != GuardTable.table[3]) return;
		DirectUtils.getDirectGraphics(g).drawImage(img, x, y, anchor, 90);
	}

	private void drawImageRot270(Graphics g, Image img, int x, int y, int anchor) {
		if (guardKey7 != GuardTable.table[7]) return;
		DirectUtils.getDirectGraphics(g).drawImage(img, x, y, anchor, 270);
	}


/**
 * Game state lives in static fields. Each method returns early when its guard key differs from the
 * matching GuardTable.keys entry.
 */

    /**
     * Experience gains are multiplied by expMultiplier + 1.
     */
    // 校验值：与 GuardTable.keys 中对应项不一致时，各方法直接返回
    public int bgOffsetX;
    public int bgOffsetY;
    /**
     * bagIds, bagCounts and bagDurability are parallel by slot, and an id of 0 marks an empty
     * slot.
     */
    public int fadeBlockWidth;
    private int frameRows;
    private int clipStep;





    private Image frameImage3;


    private int splashTimer;






    private void drawMenuTabs(Graphics graphics, int selectedIndex) {
        if (guardKey3 != GuardTable.keys[3])
            return;
        graphics.setColor(0x225c29);

        graphics.fillRect(0, 0, screenWidth, screenHeight);

        // Tabs are 35 pixels wide with a 1-pixel gap, so tab k starts at x = 36k - 1 and its label
        // at 36k + 4. The fifth tab ends at x = 178.
        int i = 35;
        int gap = 1;
        String[] tabNames = {"属性", "装备", "道具", "任务", "系统"};
        graphics.setColor(0x3faa4b);
        graphics.drawLine(0, 0, screenWidth, 0);
        graphics.drawLine(0, 5 + this.lineHeight, screenWidth, 5 + this.lineHeight);
        graphics.setColor(0x317e3a);
        graphics.fillRect(0, 2, screenWidth, this.lineHeight + 2);
        //绘制顶部标签栏
        for (int k = 0; k < 5; k++) {
            drawPanel(graphics, -1 + (i + gap) * k, 0, i, this.lineHeight + 5, false);
            if (selectedIndex != k) {
                graphics.setColor(0xffffff);
                graphics.drawString(tabNames[k], 4 + (i + gap) * k, 3, Graphics.LEFT | Graphics.TOP);

            } else {
                graphics.setColor(0xfcc01d);
                graphics.drawString(tabNames[k], 4 + (i + gap) * k, 3, Graphics.LEFT | Graphics.TOP);

            }
        }


    }

    /**
     * 绘制多层边框，isFull 为 true 时在四角绘制角饰图片
     */
    private void drawPanel(Graphics graphics, int x, int y, int w, int h, boolean isFull) {
        if (guardKey0 != GuardTable.keys[0])
            return;
        // Four 1-pixel outlines are inset by 1 to 4 pixels, then a fill from inset 5 ends just
        // inside the innermost outline.
        graphics.setColor(0);
        graphics.drawRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(0x858a85);
        graphics.drawRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor(0);
        graphics.drawRect(x + 3, y + 3, w - 6, h - 6);
        graphics.setColor(0x5a625f);
        graphics.drawRect(x + 4, y + 4, w - 8, h - 8);
        graphics.setColor(0x07413a);
        graphics.fillRect(x + 5, y + 5, w - 9, h - 9);
        if (isFull) {
            graphics.drawImage(this.frameImage3, x, y, Graphics.TOP | Graphics.LEFT);
            // 24, 36 and 40 equal the Graphics anchor bits TOP|RIGHT, BOTTOM|LEFT and
            // BOTTOM|RIGHT, matching the corner each image is placed at.
            drawImageMirror(graphics, this.frameImage3, x + w, y, 24);
            drawImageRot90(graphics, this.frameImage3, x, y + h, 36);
            drawImageRot180(graphics, this.frameImage3, x + w, y + h, 40);
        }
    }

    /**
     * 绘制对话框/信息栏，有徽章图片时画在左侧文字区上方
     */
    private void drawDialogBox(Graphics graphics, int x, int y, int w, int h, int frameStyle) {
        if (guardKey6 != GuardTable.keys[6])
            return;
        graphics.setFont(this.textFont);
        drawPanel(graphics, x, y, w, h, true);
        // The badge is placed at x 0 with its bottom edge 2 * lineHeight + 15 above the screen
        // bottom, whatever x and y are passed.
        if (this.badgeImage != null) {
            graphics.drawImage(this.badgeImage, 0, screenHeight - 2 * this.lineHeight - 15 - this.badgeImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
    }

    private void drawBlockFade(Graphics graphics, int param1, int param2) {
        if (guardKey0 != GuardTable.keys[0])
            return;
        graphics.setColor(0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        // The screen is a grid of 16-pixel cells. Each cell gets a black block at its origin plus
        // (bgOffsetX, bgOffsetY), fadeBlockWidth wide and fadeBlockHeight tall. Screen sizes that are not
        // multiples of 16 leave the last partial row and column uncovered.
        for (int k = 0; k < screenWidth / 16; k++) {
            for (int j2 = 0; j2 < screenHeight / 16; j2++) {
                graphics.fillRect(this.bgOffsetX + k * 16, this.bgOffsetY + j2 * 16, this.fadeBlockWidth, this.fadeBlockHeight);
            }
        }
        // Mode 0 grows the blocks three steps per call toward 16 pixels, so the screen goes black
        // in about six calls. Mode 1 shrinks them back to 0 and moves the offsets up to 8.
        if (param1 == 0) {
            for (int j2 = 0; j2 < 3; j2++) {
                if (this.bgOffsetX >= 0) {
                    this.bgOffsetX--;
                }
                if (this.fadeBlockWidth < 16) {
                    this.fadeBlockWidth++;
                }
                if (this.bgOffsetY >= 0) {
                    this.bgOffsetY--;
                }
                if (this.fadeBlockHeight < 16) {
                    this.fadeBlockHeight++;
                } else {
                    // This is reached on every remaining pass once fadeBlockHeight is 16, so a single
                    // call can run it more than once.
                    loadMap(0);
                    cooldown = -1;
                    player.setAction(0);
                }
            }
            return;
        } else if (param1 == 1) {
            for (int k2 = 0; k2 < 3; k2++) {
                if (this.bgOffsetX < 8) {
                    this.bgOffsetX++;
                }
                if (this.fadeBlockWidth > 0) {
                    this.fadeBlockWidth--;
                }
                if (this.bgOffsetY < 8) {
                    this.bgOffsetY++;
                }
                if (this.fadeBlockHeight > 0) {
                    this.fadeBlockHeight--;
                }
            }
            return;
        }
    }


    /**
     * Returns an actor index, -1 when no actor qualifies, or 0 when guardKey1 does not match.
     * Candidates are actors 1 to actorCount-1 with type above 20 other than 25 and 27, active, on
     * screen and not at focusIndex.
     */
    private int findNearestTarget() {
        if (guardKey1 != GuardTable.keys[1])
            return 0;
        // Slot j holds j for a candidate and 0 otherwise. The scan starts at 1, so index 0 is
        // never a candidate and 0 can mark an empty slot.
        int[] nearbyActors = new int[actorCount];
        int actorIndex = 0;
        int minDistance = Integer.MAX_VALUE;
        int nearbyIndex = 0;
        for (int j = 1; j < actorCount; j++) {
            if (actors[j].kind > 20 && actors[j].kind != 25 && actors[j].kind != 27 && actors[j].visible && isOnScreen(actors[j]) && j != focusIndex) {
                nearbyActors[j] = j;
                actorIndex++;
            }
        }
        if (actorIndex == 0) {
            return -1;
        }
        // 在候选目标中取与玩家距离平方最小的一个
        for (int j = 0; j < nearbyActors.length; j++) {
            if (nearbyActors[j] > 0) {
                int tempDistance = (player.getLeft() - actors[nearbyActors[j]].getLeft()) * (player.getLeft() - actors[nearbyActors[j]].getLeft())
                        + (player.getTop() - actors[nearbyActors[j]].getTop()) * (player.getTop() - actors[nearbyActors[j]].getTop());
                if (tempDistance < minDistance) {
                    minDistance = tempDistance;
                    nearbyIndex = nearbyActors[j];
                }
            }
        }
        return nearbyIndex;
    }

    private void drawCentered(Graphics graphics, Image image) {
        if (guardKey7 != GuardTable.keys[7])
            return;
        this.splashTimer++;
        // Integer division drops the last rows below a multiple of 6, and an image under 6 pixels
        // tall draws nothing.
        this.frameRows = image.getHeight() / 6;
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // 按 6 像素一行的条带绘制图片，条带高度随计时变化
        for (int k = 0; k < this.frameRows; k++) {
            // Subtraction binds tighter than >>, so each offset is (screen - image) / 2 and the
            // image is centred. Each pass clips to a strip that starts every 6 pixels and is
            // clipStep pixels tall. At 6 the strips join into the whole image, and at 0 nothing
            // shows.
            graphics.setClip(screenWidth - image.getWidth() >> 1, (screenHeight - image.getHeight() >> 1) + 6 * k, screenWidth, this.clipStep);
            graphics.drawImage(image, screenWidth - image.getWidth() >> 1, screenHeight - image.getHeight() >> 1, Graphics.TOP | Graphics.LEFT);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);

        // The step is chosen after drawing, so each frame shows the value picked on the previous
        // frame. Strips grow 1, 2, 3 from tick 11 to 40, jump to 6 at 41 and hold to 90, then
        // shrink by one every 10 ticks until they reach 0 after 140. Ticks 1 to 10 keep whatever
        // clipStep already held.
        if (this.splashTimer > 140) {
            this.clipStep = 0;
        } else if (this.splashTimer > 130) {
            this.clipStep = 1;
        } else if (this.splashTimer > 120) {
            this.clipStep = 2;
        } else if (this.splashTimer > 110) {
            this.clipStep = 3;
        } else if (this.splashTimer > 100) {
            this.clipStep = 4;
        } else if (this.splashTimer > 90) {
            this.clipStep = 5;
        } else if (this.splashTimer > 60) {
            this.clipStep = 6;
        } else if (this.splashTimer > 50) {
            this.clipStep = 6;
        } else if (this.splashTimer > 40) {
            this.clipStep = 6;
        } else if (this.splashTimer > 30) {
            this.clipStep = 3;
        } else if (this.splashTimer > 20) {
            this.clipStep = 2;
        } else if (this.splashTimer > 10) {
            this.clipStep = 1;
        }
    }

    public static int readInt32(byte[] bytes) {
        if (guardKey2 != GuardTable.keys[2])
            return 0;
        // Big-endian. bytes[0] is not masked because shifting it by 24 discards its sign-extended
        // bits. For example, {0x12, 0x34, 0x56, 0x78} gives 0x12345678. At least four bytes are
        // needed.
        return bytes[0] << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | bytes[3] & 0xff;
    }

    public void drawTextBlock(Graphics graphics, String[] textLines, int x, int y, int width, int height) {
        if (guardKey0 != GuardTable.keys[0])
            return;
        int backupColor = graphics.getColor();
        graphics.setColor(0xd8d8d8);

        // Draws only when currentScreen is 3 or 44. Lines are drawn at x 5 regardless of x. The
        // clip set here is left in place, and only the colour is restored.
        if (currentScreen == 3 || currentScreen == 44) {
            graphics.setClip(x, y, width, height);
            // Once the last line has scrolled above y 30, the block restarts three quarters of the
            // way down the screen, which is 156 on a 208-pixel screen.
            if (this.textY + this.lineHeight * textLines.length < 30) {
                this.textY = screenHeight / 4 * 3;
            }
            for (int k = 0; k < textLines.length; k++) {
                graphics.drawString(textLines[k], 5, y + this.textY + k * this.lineHeight, Graphics.TOP | Graphics.LEFT);
            }
        }

        graphics.setColor(backupColor);
    }

    public boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        if (guardKey0 != GuardTable.keys[0])
            return false;
        // Comparisons are strict, so rectangles that only share an edge, or have zero width or
        // height, do not overlap. (0,0,10,10) against (10,0,5,5) gives false.
        if (x1 < x2 + w2 && x1 + w1 > x2 && y1 + h1 > y2 && y1 < y2 + h2) {
            return true;
        }
        return false;
    }

    private void updateCollisions(Actor actor) {

        if (guardKey4 != GuardTable.keys[4])
            return;
        switch (actor.kind) {
            // Type 0 builds the player's attack box from direction and action. Directions other
            // than 1 to 4 leave the previous box in place.
            case 0:
                switch (player.direction) {
                    case 1:
                        if (player.action == 22) {
                            player.attackX = player.screenX - 40;
                            player.attackY = player.getTop() - 8;
                            player.attackWidth = 58;
                            player.attackHeight = 49;
                        } else {
                            player.attackX = player.screenX - 13;
                            player.attackY = player.screenY + player.depthOffset - 54;
                            player.attackWidth = player.width + 10;
                            player.attackHeight = 40;
                        }
                        break;
                    case 2:
                        if (player.action == 21) {
                            player.attackX = player.screenX - 33;
                            player.attackY = player.getTop() - 20;
                            player.attackWidth = 58;
                            player.attackHeight = 49;
                        } else {
                            player.attackX = player.screenX - 13;
                            player.attackY = offsetY + player.posY + player.depthOffset - 16;
                            player.attackWidth = player.width + 10;
                            player.attackHeight = 36;
                        }
                        break;
                    case 3:
                        if (player.action == 23) {
                            player.attackX = player.screenX - 23;
                            player.attackY = player.getTop() - 15;
                            player.attackWidth = 58;
                            player.attackHeight = 49;
                        } else {
                            player.attackX = player.screenX - 55;
                            player.attackY = offsetY + player.posY + 5;
                            player.attackWidth = 55;
                            player.attackHeight = 28;
                        }
                        break;
                    case 4:
                        if (player.action == 23) {
                            player.attackX = player.screenX;
                            player.attackY = player.getTop() - 15;
                            player.attackWidth = 58;
                            player.attackHeight = 49;
                        } else {
                            player.attackX = player.screenX;
                            player.attackY = offsetY + player.posY + 5;
                            player.attackWidth = 55;
                            player.attackHeight = 28;
                        }
                        break;
                }
                int count = 0;
                for (int j = 1; j < actorCount; j++) {
                    // Targets are skipped when they are type 20 or lower, still in hurt time,
                    // dead, inactive, or in action 6 or above. The exceptions are type 28 in
                    // actions 15 to 17, type 24 in 6 to 8 and type 27 in 12 to 14, which stay
                    // hittable.
                    if (actors[j].kind <= 20 || actors[j].popupTimer >= 1 || !isOnScreen(actors[j]) || actors[j].hp <= 0 || !actors[j].visible ||
                            actors[j].action >= 6 &&
                                    (actors[j].kind != 28 || actors[j].action < 15 || actors[j].action > 17) &&
                                    (actors[j].kind != 24 || actors[j].action < 6 || actors[j].action > 8) &&
                                    (actors[j].kind != 27 || actors[j].action < 12 || actors[j].action > 14))
                        continue;
                    // Only player actions 9 to 11, or 15 and above, deal damage.
                    if ((player.action < 9 || player.action > 11) && player.action < 15)
                        continue;
                    // Actions 21 to 23 hit any overlapping target except type 24, with no facing
                    // check. The later branches need the target on the side the player faces. For
                    // directions 3 and 4 that is measured from drawX and bodyWidth, and for 1 and
                    // 2 from posY plus depthOffset.
                    if (player.action >= 21 && player.action <= 23 && actors[j].kind != 24 && rectsOverlap(player.attackX, player.attackY, player.attackWidth, player.attackHeight, actors[j].getLeft(), actors[j].getTop(), actors[j].getWidth(), actors[j].getHeight())) {
                        actors[j].hitType = 13;
                        damageEnemy(actors[j]);
                    } else if (actors[j].kind != 24 && rectsOverlap(player.attackX, player.attackY, player.attackWidth, player.attackHeight, actors[j].getLeft(), actors[j].getTop(), actors[j].getWidth(), actors[j].getHeight()) &&
                            (player.direction == 3 && player.screenX + player.width >= actors[j].screenX ||
                                    player.direction == 4 && player.screenX - player.width <= actors[j].screenX ||
                                    player.direction == 1 && player.posY + player.depthOffset >= actors[j].posY + actors[j].depthOffset ||
                                    player.direction == 2 && player.posY + player.depthOffset <= actors[j].posY + actors[j].depthOffset)) {
                        // Actions 9 to 11 and 15 to 17 match none of these ranges, so hitType
                        // keeps its earlier value.
                        if (player.action >= 21 && player.action <= 23) {
                            actors[j].hitType = 13;
                        } else if (player.action >= 18 && player.action <= 20) {
                            actors[j].hitType = 12;
                        } else if (player.action >= 24 && player.action <= 26) {
                            actors[j].hitType = 14;
                        }
                        damageEnemy(actors[j]);
                    } else if (actors[j].kind == 24 && actors[j].action >= 6 && actors[j].action <= 8 &&
                            ((player.action >= 21 && player.action <= 23) && rectsOverlap(player.attackX, player.attackY, player.attackWidth, player.attackHeight, actors[j].getLeft(), actors[j].getTop(), actors[j].getWidth(), actors[j].getHeight()) ||
                                    rectsOverlap(player.attackX, player.attackY, player.attackWidth, player.attackHeight, actors[j].getLeft(), actors[j].getTop(), actors[j].getWidth(), actors[j].getHeight()) &&
                                            (player.direction == 3 && player.screenX + player.width >= actors[j].screenX ||
                                                    player.direction == 4 && player.screenX - player.width <= actors[j].screenX ||
                                                    player.direction == 1 && player.posY + player.depthOffset >= actors[j].posY + actors[j].depthOffset ||
                                                    player.direction == 2 && player.posY + player.depthOffset <= actors[j].posY + actors[j].depthOffset))
                    ) {
                        if (player.action >= 21 && player.action <= 23) {
                            actors[j].hitType = 13;
                        } else if (player.action >= 18 && player.action <= 20) {
                            actors[j].hitType = 12;
                        } else if (player.action >= 24 && player.action <= 26) {
                            actors[j].hitType = 14;
                        }
                        damageEnemy(actors[j]);
                    } else if (actors[j].kind == 27 && actors[j].popupTimer < 1 && rectsOverlap(player.attackX, player.attackY, player.attackWidth, player.attackHeight, actors[j].getLeft(), actors[j].getTop(), actors[j].getWidth(), actors[j].getHeight())) {
                        if (player.action >= 21 && player.action <= 23) {
                            actors[j].hitType = 13;
                        } else if (player.action >= 18 && player.action <= 20) {
                            actors[j].hitType = 12;
                        } else if (player.action >= 24 && player.action <= 26) {
                            actors[j].hitType = 14;
                        }
                        damageEnemy(actors[j]);
                    }
                }
                break;
            case 21:
            case 22:
            case 23:
            case 25:
            case 26:
            case 29:
                // Horizontal attacks also need the two depths within 10 pixels of each other.
                // Vertical ones only need the player on the facing side. No hit lands while
                // player.hurtTimer is above 0.
                if (actor.action >= 6 && actor.action <= 8 && actor.frame > 3 && isOnScreen(actor) && rectsOverlap(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(),
                        actor.getAttackHeight(), player.getLeft(), player.getTop(), player.getWidth(), player.getHeight()) &&
                        (actor.direction == 4 && actor.screenX - actor.width <= player.screenX && Math.abs(actor.posY + actor.depthOffset - player.posY - player.depthOffset) < 10 ||
                                actor.direction == 3 && actor.screenX + actor.width >= player.screenX && Math.abs(actor.posY + actor.depthOffset - player.posY - player.depthOffset) < 10 ||
                                actor.direction == 1 && actor.posY + actor.depthOffset >= player.posY + player.depthOffset ||
                                actor.direction == 2 && actor.posY + actor.depthOffset <= player.posY + player.depthOffset) && player.popupTimer <= 0) {
                    damagePlayer(actor);
                }
                break;
            case 24:
                // Type 24 only hurts during frames 8 to 13 of actions 6 to 8.
                if (actor.action >= 6 && actor.action <= 8 && actor.frame > 7 && actor.frame < 14 && isOnScreen(actor) && rectsOverlap(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(),
                        actor.getAttackHeight(), player.getLeft(), player.getTop(), player.getWidth(), player.getHeight()) &&
                        (actor.direction == 4 && actor.screenX - actor.width <= player.screenX && Math.abs(actor.posY + actor.depthOffset - player.posY - player.depthOffset) < 10 ||
                                actor.direction == 3 && actor.screenX + actor.width >= player.screenX && Math.abs(actor.posY + actor.depthOffset - player.posY - player.depthOffset) < 10 ||
                                actor.direction == 1 && actor.posY + actor.depthOffset >= player.posY + player.depthOffset ||
                                actor.direction == 2 && actor.posY + actor.depthOffset <= player.posY + player.depthOffset) && player.popupTimer <= 0) {
                    damagePlayer(actor);
                }
                break;
            // Type 27 falls through and shares the type 28 test: action 9 and overlap, with no
            // facing check.
            case 27:

            case 28:
                if (actor.action == 9 && rectsOverlap(actor.getAttackX(), actor.getAttackY(), actor.getAttackWidth(), actor.getAttackHeight(),
                        player.getLeft(), player.getTop(), player.getWidth(), player.getHeight()) && player.popupTimer <= 0) {
                    damagePlayer(actor);
                }
                break;
        }
    }

    public void grantExperience(Actor actor) {
        if (guardKey1 != GuardTable.keys[1])
            return;
        // Example: baseExp 30, actor level 5 and player level 3 give 60 + 100 + 10 = 170, and an
        // expMultiplier of 1 doubles that to 340. A much lower-level actor drives the sum to zero
        // or below, which falls back to randomInt(10).
        int expgain = (actor.attack << 1) + (actor.level - player.level) * 50 + (actor.level > 8 ? 200 : 10);
        if (expgain <= 0) {
            expgain = randomInt(10);
        }
        expgain = expgain * (expMultiplier + 1);
        player.exp += expgain;
        // The check runs after exp has been added. Directions 3 and 4 also set facing to 1 and -1,
        // and any other direction uses action 0.
        if (checkLevelUp(player.level)) {
            int actionCode = 0;
            switch (player.direction) {
                case 1:
                    actionCode = 16;
                    break;
                case 2:
                    actionCode = 15;
                    break;
                case 3:
                    actionCode = 17;
                    player.flip = 1;
                    break;
                case 4:
                    actionCode = 17;
                    player.flip = -1;
                    break;
            }

            player.setAction(actionCode);
            showBanner("升级为" + player.level);
        } else {
            showBanner("获得" + expgain + "经验");
        }
    }

    public void addEffect(Effect effect) {
        if (guardKey5 != GuardTable.keys[5])
            return;
        boolean added = false;
        // The first null slot below effectCount is reused. Otherwise the effect is appended, which
        // needs effects to be longer than effectCount, or the store throws
        // ArrayIndexOutOfBoundsException.
        for (int j = 0; j < effectCount; j++) {
            if (effects[j] == null) {
                effects[j] = effect;
                added = true;
                break;
            }
        }
        if (!added) {
            effects[effectCount] = effect;

            effectCount++;
        }
    }

    public void spawnEffect(int effectId, Actor actor) {
        if (guardKey0 != GuardTable.keys[0])
            return;
        int effectY;
        // Every case yields actor.posY, so the stage number does not change the result, but
        // stages[2] must still exist.
        switch (stages[2].value) {
            case 2:
            case 3:
                effectY = actor.posY;
                break;
            case 6:
            case 7:
                effectY = actor.posY;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
                effectY = actor.posY;
                break;
            default:
                effectY = actor.posY;
                break;
        }
        // Ids 0 to 99 spawn at the actor, and 101 and 108 at a fixed offset from the player. 102
        // to 107 spawn at the actor shifted in tileWidth units. 100, ids above 108 and negative
        // ids other than -1 and -2 add nothing.
        if (effectId >= 0) {
            if (effectId < 100) {
                addEffect(new Effect(actor.posX, effectY, 0, effectId, actor.layer));
            } else if (effectId == 101) {
                addEffect(new Effect(player.posX - 20, player.posY - 120, 0, effectId, actor.layer));
            } else if (effectId == 102) {
                addEffect(new Effect(actor.posX, actor.posY, 0, effectId, actor.layer));
            } else if (effectId == 103) {
                addEffect(new Effect(actor.posX, actor.posY + 10 * this.tileWidth, 0, effectId, actor.layer));
            } else if (effectId == 104) {
                addEffect(new Effect(actor.posX + 4 * this.tileWidth, actor.posY + 10 * this.tileWidth, 0, effectId, actor.layer));
            } else if (effectId == 105) {
                addEffect(new Effect(actor.posX - 4 * this.tileWidth, actor.posY + 10 * this.tileWidth, 0, effectId, actor.layer));
            } else if (effectId == 106) {
                addEffect(new Effect(actor.posX - 7 * this.tileWidth, actor.posY + 3 * this.tileWidth, 0, effectId, actor.layer));
            } else if (effectId == 107) {
                addEffect(new Effect(actor.posX + 7 * this.tileWidth, actor.posY + 3 * this.tileWidth, 0, effectId, actor.layer));
            } else if (effectId == 108) {
                addEffect(new Effect(player.posX - 20, player.posY - 120, 0, effectId, actor.layer));
            }
        } else {
            int effectX = 0;
            int sum = 0;
            switch (player.direction) {
                case 1:
                case 2:
                case 3:
                case 4:
                    // The effect goes on the player's edge nearer the focused actor, so
                    // actors[focusIndex] must exist. A direction outside 1 to 4 leaves both
                    // coordinates at 0.
                    if (player.posX <= actors[focusIndex].posX) {
                        effectX = player.getLeft() - offsetX + 6;
                        sum = player.posY + 24;
                    } else {
                        effectX = player.getLeft() + player.width - offsetX - 6;
                        sum = player.posY + 24;
                    }
                    break;
            }
            if (effectId == -1) {
                addEffect(new Effect(effectX, sum, 0, effectId, actor.layer));
            } else if (effectId == -2) {
                addEffect(new Effect(effectX, sum, 0, effectId, actor.layer));
            }
        }

    }

    public static boolean addItem(byte itemType) {
        if (guardKey0 != GuardTable.keys[0])
            return false;
        if (itemType == 0) {
            // Integer division makes the gold step every ten stages. Stage 8 gives 0 * 200 + 20 =
            // 20, stage 9 gives 220 and stage 19 gives 420.
            int goldAmount = (stages[2].value + 1) / 10 * 200 + 20;
            showBanner("获得金币" + goldAmount);
            player.gold += goldAmount;
            return true;
        } else {
            boolean foundSlot = false;
            // A slot with id 0 is empty, and the new item starts with count and durability 0.
            // itemType must lie in 1..cardNames.length, because the name is read at itemType - 1.
            for (int k = 0; k < bagIds.length; k++) {
                if (bagIds[k] == 0) {
                    bagIds[k] = itemType;
                    bagCounts[k] = 0;
                    bagDurability[k] = 0;
                    showBanner("获得" + cardNames[itemType - 1]);
                    foundSlot = true;
                    return true;
                }
            }
            if (!foundSlot) {
                showBanner("背包已满");
                return false;
            } else {
                return false;
            }
        }
    }


	private Screen host;
	private final byte[] stateFlags;
	public byte[] bag;
	public int gridY;
	public boolean attacking;
	private byte turnFlag;
	/**
	 * forgeItems, forgeAttributes and forgeGrades are parallel, indexed by slot 0 or 1; an id of 0
	 * marks an empty slot.
	 */
	public byte[] backupBlocks;
	public int[] splitEnds;
	public int[] endRows;

	// compared against GuardTable.values; on a mismatch the methods below do nothing

	public void showDialogue(String name, String msg, int labelType, int row, int col) {
		if (guardKey7 != GuardTable.values[7]) return;
		badgeImage = null;
		// Only types 0 to 2 get a badge; any other value leaves badgeImage null but is still
		// stored in inputCode.
		if (labelType == 0 || labelType == 1 || labelType == 2) {
			badgeImage = loadImage("/h" + labelType + ".png");
		}
		if (browsing) {
			// Loaded once and kept for later dialogues.
			if (slashImage == null) slashImage = loadImage("/brow.png");
			anchorX = row;
			animRow = col;
			attackFrame = 0;
		}
		String splitStr = null;
		// a message ending in "1" or "2" carries that many spans delimited by "5"
		if (msg.endsWith("1") || msg.endsWith("2")) {
			int count = 0;
			if (msg.endsWith("1")) {
				count = 1;
			} else if (msg.endsWith("2")) {
				count = 2;
			}
			// Any "5" counts as a marker, so the text must not hold that digit before the last
			// marker. A missing marker makes indexOf return -1 and the substring calls below
			// throw.
			int semicolon = msg.indexOf("5");
			int semicolon2 = msg.indexOf("5", semicolon+1);
			int semicolon3 = 0;
			int semicolon4 = 0;
			if (count == 2) {
				 semicolon3 = msg.indexOf("5", semicolon2+1);
				 semicolon4 = msg.indexOf("5", semicolon3+1);
			}
			splitLabels = new String[count];
			splitStarts = new int[count];
			splitEnds = new int[count];
			splitWrapKinds = new int[count];
			splitStarts[0] = semicolon + 1;
			splitEnds[0] = semicolon2;
			if (count == 2) {
				splitStarts[1] = semicolon3 + 1;
				splitEnds[1]   = semicolon4;
			}

			splitLabels[0] = msg.substring(splitStarts[0], splitEnds[0]);
			if (count == 2) {
				splitLabels[1] = msg.substring(splitStarts[1], splitEnds[1]);
			}

			// Rebuild the message without markers or the trailing count digit. The span texts stay
			// in order, so only their positions shift.
			splitStr = msg.substring(0, semicolon) + msg.substring(semicolon + 1, semicolon2);
			if (count == 2) {
				splitStr += msg.substring(semicolon2 + 1, semicolon3);
				splitStr += msg.substring(semicolon3 + 1, semicolon4);
			}
			splitStr += msg.substring(count == 2 ? semicolon4 + 1 : semicolon2 + 1, msg.length() - 1);
			msg = splitStr;

			// Move the span bounds from the raw message into the final "name：text" string. The
			// name and the one-char colon add name.length() + 1. The markers removed before the
			// first span cut its start by 1 and its end by 2, and the end becomes the inclusive
			// index of its last char. Example: name "Al", msg "ab5cd5ef1" gives "Al：abcdef", and
			// "cd" spans 5 to 6.
			splitStarts[0] = splitStarts[0] - 1 + name.length() + 1;
			splitEnds[0] =  splitEnds[0] - 2 + name.length() + 1;

			if (count == 2) {
				// The second span starts after three removed markers and ends after four, hence 3
				// and 4.
				splitStarts[1] = splitStarts[1] - 3 + name.length() + 1;
				splitEnds[1] =  splitEnds[1] - 4 + name.length() + 1;
			}

			endRows = new int[count];
			startRows = new int[count];
			// Rows are index divided by cellSize, so cellSize must not be zero here. Example:
			// cellSize 4 puts span 5..6 on row 1 for both ends.
			startRows[0] = splitStarts[0] / cellSize;
			endRows[0] = splitEnds[0] / cellSize;
			if (count == 2) {
				startRows[1] = splitStarts[1] / cellSize;
				endRows[1] = splitEnds[1] / cellSize;
			}
			// 0 when the span stays on one row, else 1 or 2 as it starts on an even or odd row.
			if (startRows[0] == endRows[0]) {
				splitWrapKinds[0] = 0;
			} else if (startRows[0] % 2 == 0) {
				splitWrapKinds[0] = 1;
			} else {
				splitWrapKinds[0] = 2;
			}
			if (count == 2) {
				if (startRows[1] == endRows[1]) {
					splitWrapKinds[1] = 0;
				} else if (startRows[1] % 2 == 0) {
					splitWrapKinds[1] = 1;
				} else {
					splitWrapKinds[1] = 2;
				}
			}
		}
		// The full-width colon is one char, which the + 1 in the offsets above relies on.
		dialogLines = wrapText(name + '：' + msg, screenWidth - 10, textFont, '\n');
		currentScreen = 8;
		inputCode = (byte) labelType;
		setScriptState(4);
	}

	public void setScriptState(int scr) {
		if (guardKey5 != GuardTable.values[5]) return;
		gameState = scr;
	}

	public void setScreen(int screenId) {
		if (guardKey4 != GuardTable.values[4]) return;
		currentScreen = (byte) screenId;

		// The byte cast keeps the low 8 bits. -31 to -33 fit, so they reach these scenes; other
		// values only change currentScreen.
		if (currentScreen == -31) {
			startScene(1);
		} else if (currentScreen == -32) {
			startScene(2);
		} else if (currentScreen == -33) {
			startScene(4);
		}
	}

	private void fillBagPage(int startCol) {
		if (guardKey2 != GuardTable.values[2]) return;
		// Copies activeBlock.length entries from startCol on; startCol plus that length must not
		// exceed bagIds.length.
		for (int i = 0; i < activeBlock.length; i++) {
			activeBlock[i] = bagIds[startCol + i];
		}
	}

	private void refreshBagList(int startCol) {
		if (guardKey1 != GuardTable.values[1]) return;
		// Here bagItems names the four-item bag row of the equipment and synthesis screens.
		byte[] bagItems = visibleBagItems;
		// Same rule against bagItems.length.
		for (int i = 0; i < bagItems.length; i++) {
			bagItems[i] = bagIds[startCol + i];
		}
	}

	private void fillStoragePage(int startCol) {
		if (guardKey4 != GuardTable.values[4]) return;
		// Same rule against backupBlocks.length.
		for (int i = 0; i < activeBlock.length; i++) {
			activeBlock[i] = backupBlocks[startCol + i];
		}
	}

	private int randomInt(int n) {
		if (guardKey6 != GuardTable.values[6]) return 0;
		int val;
		// For n > 0 the unsigned shift clears the sign bit, so the result is 0..n-1. For n < 0 the
		// remainder keeps the sign of nextInt(), giving -(|n|-1)..|n|-1. n == 0 throws
		// ArithmeticException. A guard mismatch returns 0.
		if (n > 0) {
			val = (rng.nextInt() >>> 1) % n;
		} else {
			val = rng.nextInt() % -n;
		}
		return val;
	}

	private void combineItems() {
		if (guardKey5 != GuardTable.values[5]) return;
		// Sized 2, so forgeItems must have two slots. Ids 26..29 give 2, 30..31 give 3, 32..33 give
		// 4. index ends on the slot holding such an id, and slot 1 - index is its target.
		byte[] slotStatus = new byte[2];
		byte index = 0;
		for (byte i = 0; i < forgeItems.length; i++) {
			if (forgeItems[i] >= 26 && forgeItems[i] <= 33) {
				if (forgeItems[i] <= 29) {
					slotStatus[i] = 2;
				} else if (forgeItems[i] <= 31) {
					slotStatus[i] = 3;
				} else {
					slotStatus[i] = 4;
				}
				index = i;
			}
		}
		// exactly one of the two ids has to be in the 26..33 range
		if (forgeItems[0] == 0 || forgeItems[1] == 0 || slotStatus[0] > 0 && slotStatus[1] > 0 ||
				slotStatus[0] <= 0 && slotStatus[1] <= 0) {
			// Every outcome stores currentScreen in returnState before showPopup.
			returnState = currentScreen;
			showPopup(8);
			return;
		}
		// itemStats is indexed by id - 1, so ids start at 1. The target is refused when its stat
		// [0] is 3, or 0 against ids 32..33, or 1 against ids 30..31. Both slots stay as they are.
		boolean pierceDoor = itemStats[forgeItems[1 - index] - 1][0] == 3 ||
				itemStats[forgeItems[1 - index] - 1][0] == 0 && slotStatus[index] == 4 ||
				itemStats[forgeItems[1 - index] - 1][0] == 1 && slotStatus[index] == 3;
		if (pierceDoor) {
			returnState = currentScreen;
			showPopup(27);
			return;
		}
		// Read before any remapping below, so a change made this turn does not affect it.
		boolean hitWeakPoint = hasLuckEffect(forgeAttributes[1 - index]);
		int weakPointLevel = 0;
		turnFlag = 0;
		// Counts form two bands, 10..24 and 25..39, the second equal to the first plus 15. Each
		// band has levels 1 to 4 of 4, 6, 4 and 1 values, and anything outside both is level 0.
		// Example: 12 and 27 are both level 1.
		if (forgeAttributes[1 - index] > 9 && forgeAttributes[1 - index] < 14 ||
				forgeAttributes[1 - index] > 24 && forgeAttributes[1 - index] < 29) {
			weakPointLevel = 1;
		} else if (forgeAttributes[1 - index] > 13 && forgeAttributes[1 - index] < 20 ||
				forgeAttributes[1 - index] > 28 && forgeAttributes[1 - index] < 35) {
			weakPointLevel = 2;
		} else if (forgeAttributes[1 - index] > 19 && forgeAttributes[1 - index] < 24 ||
				forgeAttributes[1 - index] > 34 && forgeAttributes[1 - index] < 39) {
			weakPointLevel = 3;
		} else if (forgeAttributes[1 - index] == 24 || forgeAttributes[1 - index] == 39) {
			weakPointLevel = 4;
		}
		// In every case a refusal breaks out before the clearing at the end, so the played slot is
		// kept. Only a roll clears it.
		switch (forgeItems[index]) {
			case 26: {
				if (forgeGrades[1 - index] >= 5) {
					returnState = currentScreen;
					showPopup(27);
					break;
				} else {
					// randomInt(10) gives 0..9, so the == 11 alternative never matches. Rolls 0,
					// 2, 3, 4, 6, 8 and 9 pass, 7 in 10. Roll 7 adds an eighth when hasLuckEffect
					// accepts the target's durability.
					int dodgeRoll = randomInt(10);
					boolean isDodged = dodgeRoll % 2 == 0 || dodgeRoll % 3 == 0;
					isDodged = isDodged || (hasLuckEffect(forgeGrades[1 - index]) ? dodgeRoll == 7 : dodgeRoll == 11);
					if (isDodged) {
						forgeGrades[1 - index]++;
						returnState = currentScreen;
						showPopup(10);
					} else {
						returnState = currentScreen;
						showPopup(9);
					}
				}
				forgeGrades[index] = 0;
				forgeItems[index] = 0;
				forgeAttributes[index] = 0;
				break;
			}
			case 27: {
				// Rolls only for durability 5 to 7. Success raises it by one, failure lowers it by
				// one.
				if (forgeGrades[1 - index] >= 8) {
					returnState = currentScreen;
					showPopup(28);
					break;
				} else if (forgeGrades[1 - index] <= 4) {
					returnState = currentScreen;
					showPopup(27);
					break;
				} else {
					int dodgeRoll = randomInt(10);
					// Rolls 0, 3, 6 and 9 pass, 4 in 10; hitWeakPoint adds roll 7 for 5 in 10.
					boolean isDodged = dodgeRoll % 3 == 0;
					isDodged = isDodged || (hitWeakPoint ? dodgeRoll == 7 : dodgeRoll == 11);
					if (isDodged) {
						forgeGrades[1 - index]++;
						returnState = currentScreen;
						showPopup(10);
					} else {
						forgeGrades[1 - index]--;
						returnState = currentScreen;
						showPopup(9);
					}
				}
				forgeGrades[index] = 0;
				forgeItems[index] = 0;
				forgeAttributes[index] = 0;
				break;
			}
			case 28: {
				// Cases 28 to 33 share one shape. A count already in the case's own set is refused
				// with popup 29. Otherwise a passed roll moves the count to a value in that set.
				// Example: case 28 takes 12 to 16, and hasLuckEffect holds 16.
				if (hasLuckEffect(forgeAttributes[1 - index])) {
					returnState = currentScreen;
					showPopup(29);
					break;
				} else {
					int dodgeRoll = randomInt(10);
					boolean isDodged = dodgeRoll % 3 == 0;
					isDodged = isDodged || (hitWeakPoint ? dodgeRoll == 7 : dodgeRoll == 11);
					if (!isDodged) {
						returnState = currentScreen;
						showPopup(9);
					} else {
						if (weakPointLevel == 0) {
							if (itemStats[forgeItems[1 - index] - 1][0] == 0) {
								forgeAttributes[1 - index] = 10;
							} else {
								forgeAttributes[1 - index] = 25;
							}
						} else if (weakPointLevel == 1) {
							if (forgeAttributes[1 - index] == 11) {
								forgeAttributes[1 - index] = 14;
							} else if (forgeAttributes[1 - index] == 12) {
								forgeAttributes[1 - index] = 16;
							} else if (forgeAttributes[1 - index] == 13) {
								forgeAttributes[1 - index] = 15;
							} else if (forgeAttributes[1 - index] == 26) {
								forgeAttributes[1 - index] = 29;
							} else if (forgeAttributes[1 - index] == 27) {
								forgeAttributes[1 - index] = 31;
							}
							// Checked after the chain, but no result of the chain is 28, so at
							// most one mapping applies.
							if (forgeAttributes[1 - index] == 28) {
								forgeAttributes[1 - index] = 30;
							}
						} else if (weakPointLevel == 2) {
							if (forgeAttributes[1 - index] == 19 || forgeAttributes[1 - index] == 34) {
								forgeAttributes[1 - index] += 4;
							} else if (forgeAttributes[1 - index] == 17 || forgeAttributes[1 - index] == 18 ||
									forgeAttributes[1 - index] == 32 || forgeAttributes[1 - index] == 33) {
								forgeAttributes[1 - index] += 3;
							}
						} else if (weakPointLevel == 3) {
							if (itemStats[forgeItems[1 - index] - 1][0] == 0) {
								forgeAttributes[1 - index] = 24;
							} else {
								forgeAttributes[1 - index] = 39;
							}
						}
						returnState = currentScreen;
						showPopup(10);
					}
				}
				forgeGrades[index] = 0;
				forgeItems[index] = 0;
				forgeAttributes[index] = 0;
				break;
			}
			case 29: {
				if (hasDropEffect(forgeAttributes[1 - index])) {
					returnState = currentScreen;
					showPopup(29);
					break;
				} else {
					int dodgeRoll = randomInt(10);
					boolean isDodged = dodgeRoll % 3 == 0;
					isDodged = isDodged || (hitWeakPoint ? dodgeRoll == 7 : dodgeRoll == 11);
					if (!isDodged) {
						returnState = currentScreen;
						showPopup(9);
					} else {
						if (weakPointLevel == 0) {
							if (itemStats[forgeItems[1 - index] - 1][0] == 0) {
								forgeAttributes[1 - index] = 11;
							} else {
								forgeAttributes[1 - index] = 26;
							}
						} else if (weakPointLevel == 1) {
							if (forgeAttributes[1 - index] == 10) {
								forgeAttributes[1 - index] = 14;
							} else if (forgeAttributes[1 - index] == 12) {
								forgeAttributes[1 - index] = 18;
							} else if (forgeAttributes[1 - index] == 13) {
								forgeAttributes[1 - index] = 17;
							} else if (forgeAttributes[1 - index] == 25) {
								forgeAttributes[1 - index] = 29;
							} else if (forgeAttributes[1 - index] == 27) {
								forgeAttributes[1 - index] = 33;
							}
							// Same as above: no earlier result is 28.
							if (forgeAttributes[1 - index] == 28) {
								forgeAttributes[1 - index] = 32;
							}
						} else if (weakPointLevel == 2) {
							if (forgeAttributes[1 - index] == 19 || forgeAttributes[1 - index] == 34) {
								forgeAttributes[1 - index] += 3;
							} else if (forgeAttributes[1 - index] == 15 || forgeAttributes[1 - index] == 16 ||
									forgeAttributes[1 - index] == 30 || forgeAttributes[1 - index] == 31) {
								forgeAttributes[1 - index] += 5;
							}
						} else if (weakPointLevel == 3) {
							if (itemStats[forgeItems[1 - index] - 1][0] == 0) {
								forgeAttributes[1 - index] = 24;
							} else {
								forgeAttributes[1 - index] = 39;
							}
						}
						returnState = currentScreen;
						showPopup(10);
					}
				}
				forgeGrades[index] = 0;
				forgeItems[index] = 0;
				forgeAttributes[index] = 0;
				break;
			}
			case 30: {
				if (hasLifestealEffect(forgeAttributes[1 - index])) {
					returnState = currentScreen;
					showPopup(29);
					break;
				} else {
					int dodgeRoll = randomInt(10);
					boolean isDodged = dodgeRoll % 3 == 0;
					isDodged = isDodged || (hitWeakPoint ? dodgeRoll == 7 : dodgeRoll == 11);
					if (!isDodged) {
						returnState = currentScreen;
						showPopup(9);
					} else {
						// Cases 30 and 31 only produce values in 10..24. At level 3 the count
						// changes only when the target's stat [0] is 0.
						if (weakPointLevel == 0) {
							forgeAttributes[1 - index] = 12;
						} else if (weakPointLevel == 1) {
							if (forgeAttributes[1 - index] == 10) {
								forgeAttributes[1 - index] = 16;
							} else if (forgeAttributes[1 - index] == 11) {
								forgeAttributes[1 - index] = 18;
							} else if (forgeAttributes[1 - index] == 13) {
								forgeAttributes[1 - index] = 19;
							}
						} else if (weakPointLevel == 2) {
							if (forgeAttributes[1 - index] == 14) {
								forgeAttributes[1 - index] = 21;
							} else if (forgeAttributes[1 - index] == 15) {
								forgeAttributes[1 - index] = 23;
							} else if (forgeAttributes[1 - index] == 17) {
								forgeAttributes[1 - index] = 22;
							}
						} else if (weakPointLevel == 3) {
							if (itemStats[forgeItems[1 - index] - 1][0] == 0) {
								forgeAttributes[1 - index] = 24;
							}
						}
						returnState = currentScreen;
						showPopup(10);
					}
				}
				forgeGrades[index] = 0;
				forgeItems[index] = 0;
				forgeAttributes[index] = 0;
				break;
			}
			case 31: {
				if (hasCritEffect(forgeAttributes[1 - index])) {
					returnState = currentScreen;
					showPopup(29);
					break;
				} else {
					int dodgeRoll = randomInt(10);
					boolean isDodged = dodgeRoll % 3 == 0;
					isDodged = isDodged || (hitWeakPoint ? dodgeRoll == 7 : dodgeRoll == 11);
					if (!isDodged) {
						returnState = currentScreen;
						showPopup(9);
					} else {
						if (weakPointLevel == 0) {
							forgeAttributes[1 - index] = 13;
						} else if (weakPointLevel == 1) {
							if (forgeAttributes[1 - index] == 10) {
								forgeAttributes[1 - index] = 15;
							} else if (forgeAttributes[1 - index] == 11) {
								forgeAttributes[1 - index] = 17;
							} else if (forgeAttributes[1 - index] == 12) {
								forgeAttributes[1 - index] = 19;
							}
						} else if (weakPointLevel == 2) {
							if (forgeAttributes[1 - index] == 14) {
								forgeAttributes[1 - index] = 20;
							} else if (forgeAttributes[1 - index] == 16) {
								forgeAttributes[1 - index] = 23;
							} else if (forgeAttributes[1 - index] == 18) {
								forgeAttributes[1 - index] = 22;
							}
						} else if (weakPointLevel == 3) {
							if (itemStats[forgeItems[1 - index] - 1][0] == 0) {
								forgeAttributes[1 - index] = 24;
							}
						}
						returnState = currentScreen;
						showPopup(10);
					}
				}
				forgeGrades[index] = 0;
				forgeItems[index] = 0;
				forgeAttributes[index] = 0;
				break;
			}
			case 32: {
				if (hasHealthEffect(forgeAttributes[1 - index])) {
					returnState = currentScreen;
					showPopup(29);
					break;
				} else {
					int dodgeRoll = randomInt(10);
					boolean isDodged = dodgeRoll % 3 == 0;
					isDodged = isDodged || (hitWeakPoint ? dodgeRoll == 7 : dodgeRoll == 11);
					if (!isDodged) {
						returnState = currentScreen;
						showPopup(9);
					} else {
						// Cases 32 and 33 only produce values in 25..39.
						if (weakPointLevel == 0) {
							forgeAttributes[1 - index] = 27;
						} else if (weakPointLevel == 1) {
							if (forgeAttributes[1 - index] == 25) {
								forgeAttributes[1 - index] = 31;
							} else if (forgeAttributes[1 - index] == 26) {
								forgeAttributes[1 - index] = 33;
							} else if (forgeAttributes[1 - index] == 28) {
								forgeAttributes[1 - index] = 34;
							}
						} else if (weakPointLevel == 2) {
							if (forgeAttributes[1 - index] == 29) {
								forgeAttributes[1 - index] = 36;
							} else if (forgeAttributes[1 - index] == 30) {
								forgeAttributes[1 - index] = 38;
							} else if (forgeAttributes[1 - index] == 32) {
								forgeAttributes[1 - index] = 37;
							}
						} else if (weakPointLevel == 3) {
							forgeAttributes[1 - index] = 39;
						}
						returnState = currentScreen;
						showPopup(10);
					}
				}
				forgeGrades[index] = 0;
				forgeItems[index] = 0;
				forgeAttributes[index] = 0;
				break;
			}
			case 33: {
				if (hasManaEffect(forgeAttributes[1 - index])) {
					returnState = currentScreen;
					showPopup(29);
					break;
				} else {
					int dodgeRoll = randomInt(10);
					boolean isDodged = dodgeRoll % 3 == 0;
					isDodged = isDodged || (hitWeakPoint ? dodgeRoll == 7 : dodgeRoll == 11);
					if (!isDodged) {
						returnState = currentScreen;
						showPopup(9);
					} else {
						if (weakPointLevel == 0) {
							forgeAttributes[1 - index] = 28;
						} else if (weakPointLevel == 1) {
							if (forgeAttributes[1 - index] == 25) {
								forgeAttributes[1 - index] = 30;
							} else if (forgeAttributes[1 - index] == 26) {
								forgeAttributes[1 - index] = 32;
							} else if (forgeAttributes[1 - index] == 27) {
								forgeAttributes[1 - index] = 34;
							}
						} else if (weakPointLevel == 2) {
							if (forgeAttributes[1 - index] == 29) {
								forgeAttributes[1 - index] = 35;
							} else if (forgeAttributes[1 - index] == 31) {
								forgeAttributes[1 - index] = 38;
							} else if (forgeAttributes[1 - index] == 33) {
								forgeAttributes[1 - index] = 37;
							}
						} else if (weakPointLevel == 3) {
							forgeAttributes[1 - index] = 39;
						}
						returnState = currentScreen;
						showPopup(10);
					}
				}
				forgeGrades[index] = 0;
				forgeItems[index] = 0;
				forgeAttributes[index] = 0;
				break;
			}
			default:
				break;
		}
	}

	private boolean hasLuckEffect(byte val) {
		if (guardKey0 != GuardTable.values[0]) return false;
		// The second half is the first plus 15: 10, 14, 15, 16, 20, 21, 23, 24 map to 25, 29, 30,
		// 31, 35, 36, 38, 39. Each set check returns false on a guard mismatch.
		return val == 10 || val == 14 || val == 15 || val == 16 ||
				val == 20 || val == 21 || val == 23 || val == 24 ||
				val == 25 || val == 29 || val == 30 || val == 31 ||
				val == 35 || val == 36 || val == 38 || val == 39;

	}

	private boolean hasDropEffect(byte val) {
		if (guardKey5 != GuardTable.values[5]) return false;
		// Same layout: the members from 11 to 24 plus 15 give those from 26 to 39.
		return val == 11 || val == 14 || val == 17 || val == 18 ||
				val == 20 || val == 21 || val == 22 || val == 24 ||
				val == 26 || val == 29 || val == 32 || val == 33 ||
				val == 35 || val == 36 || val == 37 || val == 39;
	}

	private boolean hasLifestealEffect(byte val) {
		if (guardKey0 != GuardTable.values[0]) return false;
		// Only values in 10..24.
		return val == 12 || val == 16 || val == 18 || val == 19 ||
				val == 21 || val == 22 || val == 23 || val == 24;

	}

	private boolean hasCritEffect(byte val) {
		if (guardKey5 != GuardTable.values[5]) return false;
		// Only values in 10..24.
		return val == 13 || val == 15 || val == 17 || val == 19 ||
				val == 20 || val == 22 || val == 23 || val == 24;
	}

	private boolean hasHealthEffect(byte val) {
		if (guardKey2 != GuardTable.values[2]) return false;
		// Only values in 25..39.
		return val == 27 || val == 31 || val == 33 || val == 34 ||
				val == 36 || val == 37 || val == 38 || val == 39;
	}



/**
 * GameCanvas —— 游戏画布：界面状态切换、装备与背包逻辑及渲染。
 */
    private Screen midlet;
    public Image cardImage;
    public static int tick;
    public byte[] recordData;
    public final byte gridColumns;
    public Image highlightImage;
    public String[] detailLines; // 物品说明文本（已按宽度折行）
    private byte itemEffectCount; // 当前物品的附加效果数量
    public byte[] equippedItems; // 装备槽物品ID
    public byte[] listItems;
    public static byte[] bagEffects; // 背包物品效果码
    public static byte[] bagUpgrades; // 背包物品强化等级
    public byte[] equippedEffects; // 装备槽效果码
    public byte[] equippedUpgrades; // 装备槽强化等级
    public byte[] dropUpgrades;
    public byte[] dropEffects;
    public int cursorColumn;
    public int cursorIndex;
    public int bagIndex;
    public int listScroll;
    private int panelHeight;
    public int transitionStep; // 过渡动画步数
    public int transitionColumn;

    // 防篡改校验值，运行时与 GuardTable.entries 比对

    // 效果码是否包含第 6 种效果
    private boolean hasManaEffect(byte effect) {
        // If the guard value does not match, each method here quietly does nothing, or returns
        // false.
        if (guardKey6 != GuardTable.entries[6]) {
            return false;
        }
        if (effect != 28 && effect != 30 && effect != 32 && effect != 34 && effect != 35 && effect != 37 && effect != 38 && effect != 39) {
            return false;
        }
        return true;
    }

    /**
     * 生成物品说明文本（名称、强化、属性、效果、需求等级、价格），写入 detailLines。
     */
    private void describeItem(byte[] items, int index) {
        if (guardKey7 != GuardTable.entries[7]) {
            return;
        }
        // cursorIndex is this method's name for the screen's cursor.
        cursorIndex = cursor;
        byte itemId = items[index];
        // An id of 0 or below is an empty slot, and its detail text is cleared.
        if (itemId <= 0) {
            detailLines = wrapText("", 100, textFont, '\n');
            // The info view (drawItemInfo) draws these lines as dialogLines.
            dialogLines = detailLines;
            return;
        }
        // 按当前界面选择效果码来源
        if (currentScreen == 17) {
            if (cursorIndex < 5) {
                items = equippedEffects;
                if (currentScreen == 81) {
                    items = forgeAttributes;
                }
            } else {
                items = bagEffects;
            }
        } else if (currentScreen == 81) {
            if (cursorIndex < 2) {
                items = forgeAttributes;
            } else {
                items = bagEffects;
            }
        } else if (currentScreen == 69) {
            items = dropEffects;
        } else if (currentScreen == 57 || currentScreen == 67 || currentScreen == 19) {
            items = bagEffects;
        }
        // Effect codes map to a number of extra effects. 10-13 and 25-28 give one, 14-19 and 29-34
        // give two, 20-23 and 35-38 give three, and 24 and 39 give four. Any other code gives
        // none. Only codes 25-39 can name effects 5 and 6.
        itemEffectCount = 0;
        if (items[index] > 9 && items[index] < 14 || items[index] > 24 && items[index] < 29) {
            itemEffectCount = 1;
        } else if (items[index] > 13 && items[index] < 20 || items[index] > 28 && items[index] < 35) {
            itemEffectCount = 2;
        } else if (items[index] > 19 && items[index] < 24 || items[index] > 34 && items[index] < 39) {
            itemEffectCount = 3;
        } else if (items[index] == 24 || items[index] == 39) {
            itemEffectCount = 4;
        }
        // The info view and the item name are coloured by the effect count as selectedCell.
        selectedCell = itemEffectCount;
        String effect1 = null;
        String effect2 = null;
        String effect3 = null;
        String effect4 = null;
        switch (itemEffectCount) {
            case 1:
                switch (items[index]) {
                    case 10:
                    case 25:
                        effect1 = effectNames[1];
                        break;
                    case 11:
                    case 26:
                        effect1 = effectNames[2];
                        break;
                    case 12:
                        effect1 = effectNames[3];
                        break;
                    case 13:
                        effect1 = effectNames[4];
                        break;
                    case 27:
                        effect1 = effectNames[5];
                        break;
                    case 28:
                        effect1 = effectNames[6];
                        break;
                    default:
                        break;
                }
                break;
            case 2:
                switch (items[index]) {
                    case 14:
                    case 29:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        break;
                    case 15:
                        effect1 = effectNames[1];
                        effect2 = effectNames[4];
                        break;
                    case 16:
                        effect1 = effectNames[1];
                        effect2 = effectNames[3];
                        break;
                    case 17:
                        effect1 = effectNames[2];
                        effect2 = effectNames[4];
                        break;
                    case 18:
                        effect1 = effectNames[2];
                        effect2 = effectNames[3];
                        break;
                    case 19:
                        effect1 = effectNames[3];
                        effect2 = effectNames[4];
                        break;
                    case 30:
                        effect1 = effectNames[1];
                        effect2 = effectNames[6];
                        break;
                    case 31:
                        effect1 = effectNames[1];
                        effect2 = effectNames[5];
                        break;
                    case 32:
                        effect1 = effectNames[2];
                        effect2 = effectNames[6];
                        break;
                    case 33:
                        effect1 = effectNames[2];
                        effect2 = effectNames[5];
                        break;
                    case 34:
                        effect1 = effectNames[5];
                        effect2 = effectNames[6];
                        break;
                    default:
                        break;
                }
                break;
            case 3:
                switch (items[index]) {
                    case 20:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        effect3 = effectNames[4];
                        break;
                    case 21:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        effect3 = effectNames[3];
                        break;
                    case 22:
                        effect1 = effectNames[2];
                        effect2 = effectNames[3];
                        effect3 = effectNames[4];
                        break;
                    case 23:
                        effect1 = effectNames[1];
                        effect2 = effectNames[3];
                        effect3 = effectNames[4];
                        break;
                    case 35:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        effect3 = effectNames[6];
                        break;
                    case 36:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        effect3 = effectNames[5];
                        break;
                    case 37:
                        effect1 = effectNames[2];
                        effect2 = effectNames[5];
                        effect3 = effectNames[6];
                        break;
                    case 38:
                        effect1 = effectNames[1];
                        effect2 = effectNames[5];
                        effect3 = effectNames[6];
                        break;
                    default:
                        break;
                }
                break;
            case 4:
                switch (items[index]) {
                    case 24:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        effect3 = effectNames[3];
                        effect4 = effectNames[4];
                        break;
                    case 39:
                        effect1 = effectNames[1];
                        effect2 = effectNames[2];
                        effect3 = effectNames[5];
                        effect4 = effectNames[6];
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // 按当前界面选择强化等级来源
        if (currentScreen == 17) {
            if (cursorIndex < 5) {
                items = equippedUpgrades;
                if (currentScreen == 81) {
                    items = forgeGrades;
                }
            } else {
                items = bagUpgrades;
            }
        } else if (currentScreen == 81) {
            if (cursorIndex < 2) {
                items = forgeGrades;
            } else {
                items = bagUpgrades;
            }
        } else if (currentScreen == 69) {
            items = dropUpgrades;
        } else if (currentScreen == 57 || currentScreen == 67 || currentScreen == 19) {
            items = bagUpgrades;
        }
        // Item ids start at 1, so the stats row is id - 1. Rows 0..24 have stat columns; from row
        // 25 on, the text comes from itemDescriptions[statIndex - 25], and column [2] is used as a
        // category index instead of a level.
        byte statIndex = (byte) (itemId - 1);
        if (statIndex < 25) {
            byte labelIndex = itemStats[statIndex][0];
            if (statIndex >= 10 && statIndex <= 19) {
                labelIndex = 0;
            }
            // The upgrade line shows level + 1, so a stored 0 reads as 1. The bonus follows the
            // same formula used in equip and unequip: 2u below 6, else u*(u-3). For example u=5
            // gives +10, u=6 gives +18 and u=8 gives +40.
            detailLines = wrapText(new StringBuffer().append(cardNames[statIndex]).append("\n").append(itemLabels[2]).append("   ").append(items[index] + 1)
                    .append("\n").append(itemLabels[labelIndex]).append("   ").append(itemStats[statIndex][3])
                    .append(items[index] > 0
                    ? new StringBuffer().append("+").append(items[index] < 6 ? items[index] * 2 : items[index] * (2 + items[index] - 5))
                    .toString() : "").append("\n")
                    .append(effect1 == null ? "" : new StringBuffer().append(effect1).append("\n").toString())
                    .append(effect2 == null ? "" : new StringBuffer().append(effect2).append("\n").toString())
                    .append(effect3 == null ? "" : new StringBuffer().append(effect3).append("\n").toString())
                    .append(effect4 == null ? "" : new StringBuffer().append(effect4).append("\n").toString()).append(itemLabels[3])
                    .append("   ").append(itemStats[statIndex][2]).append("\n")
                    .append(currentScreen != 67 && (currentScreen != 19 || stages[2].value >= 2) ? ""
                    : new StringBuffer().append(itemLabels[4]).append("   ").append(itemStats[statIndex][6] * 50).toString()).toString(),
                    150, textFont, '\n');
        } else {
            detailLines = wrapText(new StringBuffer().append(cardNames[statIndex]).append("(").append(itemCategories[itemStats[statIndex][2]]).append(")").append("\n")
                    .append(itemDescriptions[statIndex - 25]).toString(), 150, textFont, '\n');
        }
        dialogLines = detailLines;
    }

    // 紧凑背包：把后面的物品前移填补空位
    private void compactItems(byte[] items) {
        if (guardKey4 != GuardTable.entries[4]) {
            return;
        }
        // listScroll is this method's name for the bag row's scroll.
        listScroll = bagScroll;
        // Storage moves its own effect and upgrade arrays along with its items.
        byte[] effects = items == storageItems ? storageAttributes : bagEffects;
        byte[] upgrades = items == storageItems ? storageGrades : bagUpgrades;
        // Ids of 0 or below count as empty. The item, effect and upgrade arrays are always moved
        // together.
        for (int slot = items.length - 1; slot >= 0; slot--) {
            if (items[slot] <= 0) {
                // Each pass shifts the tail left by one. bagItems[next] is always empty when
                // written, so no item is overwritten.
                for (int next = slot; next < items.length - 1; next++) {
                    if (items[next + 1] > 0) {
                        items[next] = items[next + 1];
                        effects[next] = effects[next + 1];
                        upgrades[next] = upgrades[next + 1];
                        items[next + 1] = 0;
                        effects[next + 1] = 0;
                        upgrades[next + 1] = 0;
                    }
                }
            }
        }
        // The list is rebuilt because bag positions have changed.
        refreshBagList(listScroll);
    }

    // 卸下装备槽物品放入背包空位，并扣除其属性加成
    private boolean unequip(int slot) {
        if (guardKey2 != GuardTable.entries[2]) {
            return false;
        }
        listScroll = bagScroll;
        int placed = 0;
        int free = 0;
        // The first slot whose id is exactly 0 takes the item. If the bag has none, nothing
        // changes and false is returned.
        while (free < bagItems.length) {
            if (bagItems[free] != 0) {
                free++;
                continue;
            }
            bagItems[free] = equippedItems[slot];
            bagEffects[free] = equippedEffects[slot];
            bagUpgrades[free] = equippedUpgrades[slot];
            placed = 1;
            break;
        }
        // Stats are removed only after the item has found a bag slot, so a full bag leaves the
        // player unchanged.
        if (placed != 0) {
            applyItemStats(equippedItems[slot] - 1, -1);
            if (equippedUpgrades[slot] > 0) {
                // Upgrade bonuses go to attack for slot 0 and to defense for every other slot.
                if (slot == 0) {
                    player.attack -= equippedUpgrades[slot] < 6 ? equippedUpgrades[slot] * 2 : equippedUpgrades[slot] * (2 + equippedUpgrades[slot] - 5);
                } else {
                    player.defense -= equippedUpgrades[slot] < 6 ? equippedUpgrades[slot] * 2 : equippedUpgrades[slot] * (2 + equippedUpgrades[slot] - 5);
                }
            }
            if (slot != 0 && hasHealthEffect(equippedEffects[slot])) {
                // After the cap drops by 100, current HP or MP is clamped so it never exceeds the
                // new maximum.
                player.maxHp -= 100;
                if (player.hp > player.maxHp) {
                    player.hp = player.maxHp;
                }
            }
            if (slot != 0 && hasManaEffect(equippedEffects[slot])) {
                player.maxMp -= 100;
                if (player.mp > player.maxMp) {
                    player.mp = player.maxMp;
                }
            }
            equippedItems[slot] = 0;
            equippedEffects[slot] = 0;
            equippedUpgrades[slot] = 0;
            refreshBagList(listScroll);
            return true;
        }
        return false;
    }

    // 界面切换的百叶窗过渡动画，返回 false 表示动画结束
    public boolean drawFade(Graphics graphics, boolean closing) {
        if (guardKey2 != GuardTable.entries[2]) {
            return false;
        }
        graphics.setColor(0);
        transitionColumn = 0;
        while (transitionColumn < 14) {
            // There are 14 bars, 20 px apart and starting 160 px off the left edge. A bar widens
            // by 2 px per column when closing (0..26) and narrows when opening (18..-8).
            graphics.fillRect((transitionStep + transitionColumn) * 20 - 160, 0, closing ? 2 * transitionColumn : 18 - 2 * transitionColumn, screenHeight);
            transitionColumn++;
        }
        graphics.fillRect(closing ? (transitionStep + transitionColumn) * 20 - 160 : -160, 0, closing ? screenWidth + 50 : transitionStep * 20, screenHeight);
        transitionStep++;
        if (transitionStep > 14) {
            transitionStep = 0;
            if (!closing) {
                // The last opening frame blacks out the whole screen.
                graphics.fillRect(0, 0, screenWidth, screenHeight);
            }
            return false;
        }
        return true;
    }

    // 把背包中选中的物品装备到对应槽位（满足等级要求时），原装备换回背包
    private boolean equipItem(int listIndex) {
        if (guardKey6 != GuardTable.entries[6]) {
            return false;
        }
        // bagIndex and listScroll are this method's names for the bag cursor and the row's scroll.
        bagIndex = bagCursor;
        listScroll = bagScroll;
        // listItems[listIndex] and bagIndex must refer to the same item, because the effect and
        // upgrade values are taken from the bag arrays at bagIndex.
        byte slotType = itemStats[listItems[listIndex] - 1][0];
        // If the player's level is below the requirement in column [2], nothing changes and false
        // is returned.
        if (player.level >= itemStats[listItems[listIndex] - 1][2]) {
            if (equippedItems[slotType] == 0) {
                equippedItems[slotType] = listItems[listIndex];
                equippedEffects[slotType] = bagEffects[bagIndex];
                equippedUpgrades[slotType] = bagUpgrades[bagIndex];
                bagItems[bagIndex] = 0;
                bagEffects[bagIndex] = 0;
                bagUpgrades[bagIndex] = 0;
                applyItemStats(equippedItems[slotType] - 1, 1);
                if (equippedUpgrades[slotType] > 0) {
                    if (slotType == 0) {
                        player.attack += equippedUpgrades[slotType] < 6 ? equippedUpgrades[slotType] * 2 : equippedUpgrades[slotType] * (2 + equippedUpgrades[slotType] - 5);
                    } else {
                        player.defense += equippedUpgrades[slotType] < 6 ? equippedUpgrades[slotType] * 2 : equippedUpgrades[slotType] * (2 + equippedUpgrades[slotType] - 5);
                    }
                }
                if (slotType != 0) {
                    if (hasHealthEffect(equippedEffects[slotType])) {
                        player.maxHp += 100;
                    }
                    if (hasManaEffect(equippedEffects[slotType])) {
                        player.maxMp += 100;
                    }
                }
            } else {
                // Occupied slot: the old item's upgrade bonus and HP/MP caps are removed, then it
                // swaps places with the bag entry at bagIndex.
                byte oldItem = equippedItems[slotType];
                byte oldEffect = equippedEffects[slotType];
                byte oldUpgrade = equippedUpgrades[slotType];
                if (oldUpgrade > 0) {
                    if (slotType == 0) {
                        player.attack -= equippedUpgrades[slotType] < 6 ? equippedUpgrades[slotType] * 2 : equippedUpgrades[slotType] * (2 + equippedUpgrades[slotType] - 5);
                    } else {
                        player.defense -= equippedUpgrades[slotType] < 6 ? equippedUpgrades[slotType] * 2 : equippedUpgrades[slotType] * (2 + equippedUpgrades[slotType] - 5);
                    }
                }
                // Current HP and MP are saved before the old item's +100 caps are removed and the
                // values clamped. They are restored only if the new item also carries that effect,
                // so swapping between two such items keeps the player's current HP or MP instead
                // of the clamped value.
                int savedHp = player.hp;
                int savedMp = player.mp;
                if (slotType != 0) {
                    if (hasHealthEffect(oldEffect)) {
                        player.maxHp -= 100;
                        if (player.hp > player.maxHp) {
                            player.hp = player.maxHp;
                        }
                    }
                    if (hasManaEffect(oldEffect)) {
                        player.maxMp -= 100;
                        if (player.mp > player.maxMp) {
                            player.mp = player.maxMp;
                        }
                    }
                }
                equippedEffects[slotType] = bagEffects[bagIndex];
                equippedUpgrades[slotType] = bagUpgrades[bagIndex];
                // This must run before the item id is overwritten on the next line, so that the
                // outgoing item's attack or defense is the one subtracted. Swapping the two lines
                // would subtract the new item's bonus and then add it back, leaving the old bonus
                // on the player.
                applyItemStats(equippedItems[slotType] - 1, -1);
                equippedItems[slotType] = listItems[listIndex];
                bagItems[bagIndex] = oldItem;
                bagEffects[bagIndex] = oldEffect;
                bagUpgrades[bagIndex] = oldUpgrade;
                applyItemStats(equippedItems[slotType] - 1, 1);
                if (equippedUpgrades[slotType] > 0) {
                    if (slotType == 0) {
                        player.attack += equippedUpgrades[slotType] < 6 ? equippedUpgrades[slotType] * 2 : equippedUpgrades[slotType] * (2 + equippedUpgrades[slotType] - 5);
                    } else {
                        player.defense += equippedUpgrades[slotType] < 6 ? equippedUpgrades[slotType] * 2 : equippedUpgrades[slotType] * (2 + equippedUpgrades[slotType] - 5);
                    }
                }
                if (slotType != 0) {
                    if (hasHealthEffect(equippedEffects[slotType])) {
                        player.maxHp += 100;
                        player.hp = savedHp;
                    }
                    if (hasManaEffect(equippedEffects[slotType])) {
                        player.maxMp += 100;
                        player.mp = savedMp;
                    }
                }
            }
            refreshBagList(listScroll);
            return true;
        }
        return false;
    }

    // 按物品类型把属性加成加到（sign=1）或减出（sign=-1）玩家属性
    private void applyItemStats(int statIndex, int sign) {
        if (guardKey3 != GuardTable.entries[3]) {
            return;
        }
        switch (itemStats[statIndex][0]) {
            case 0:
            case 2:
            case 3:
            case 4:
                player.attack += sign * itemStats[statIndex][3];
                break;
            case 1:
                player.defense += sign * itemStats[statIndex][4];
                break;
            default:
                break;
        }
    }

    // 切换到指定界面并做一次性初始化
    private void openGameMenuItem(int screen) {
        if (guardKey1 != GuardTable.entries[1]) {
            return;
        }
        // Cursor and scroll state resets on every switch, so no screen inherits a stale selection.
        listScroll = 0;
        bagIndex = 0;
        cursorColumn = 0;
        cursorIndex = 0;
        // The key handlers name these cursors cursor, bagCursor and bagScroll.
        cursor = cursorIndex;
        bagCursor = bagIndex;
        bagScroll = listScroll;
        switch (screen) {
            case 0:
                menuIndex = 0;
                returnState = 15;
                currentScreen = 16;
                break;
            case 1:
                if (equipmentImage == null) {
                    equipmentImage = loadImage("/eq.png");
                }
                refreshBagList(0);
                returnState = 15;
                listScroll = 0;
                bagIndex = 0;
                cursorColumn = 0;
                cursorIndex = 0;
                menuIndex = 0;
                compactItems(bagItems);
                loadItemImages(bagItems);
                for (int slot = 0; slot < equippedItems.length; slot++) {
                    // Icons load lazily from "/<id>.png" and are cached by id. Only equipped items
                    // not yet loaded are read.
                    if (equippedItems[slot] > 0 && itemImages[equippedItems[slot]] == null) {
                        itemImages[equippedItems[slot]] = loadImage(new StringBuffer().append("/").append(equippedItems[slot]).append(".png").toString());
                    }
                }
                if (pointerImage == null) {
                    pointerImage = loadImage("/selarr.png");
                }
                // currentScreen must be set before describeItem, because that method picks its
                // effect and upgrade arrays by the current screen.
                currentScreen = 17;
                describeItem(equippedItems, 0);
                break;
            case 2:
                loadItemImages(bagItems);
                listScroll = 0;
                bagIndex = 0;
                cursorColumn = 0;
                cursorIndex = 0;
                compactItems(bagItems);
                // The shop gets a fresh 16-slot stock each time it opens.
                shopItems = new byte[16];
                // The grid's 16 cells, as the key handler and paint name them.
                visibleItems = activeBlock = shopItems;
                fillBagPage(0);
                // The caller's screen is captured before currentScreen becomes 19, so leaving the
                // shop returns there.
                returnState = currentScreen;
                menuIndex = 0;
                if (pointerImage == null) {
                    pointerImage = loadImage("/selarr.png");
                }
                currentScreen = 19;
                describeItem(shopItems, 0);
                break;
            case 3:
                menuIndex = 0;
                // The panel is taller on 240-px-wide screens.
                if (screenWidth == 240) {
                    panelHeight = 90;
                } else {
                    panelHeight = 63;
                }
                menuScroll = 0;
                updateQuestText();
                currentScreen = 21;
                break;
            case 4:
                openSystemMenu();
                break;
            default:
                break;
        }
    }

    /**
     * One array each under all the names the code gives it. enterGame allocates the bag
     * (bagIds/bagCounts/bagDurability: item id, effect code, upgrade level), then the bank storage
     * under the names bagItems/bagFlags/bagLevels, the four-item bag row (shopSlots) and the
     * equipment (deckSlots/slotFlags/slotCounts).
     */
    private void shareItemArrays() {
        storageItems = backupBlocks = bagItems;
        storageAttributes = sidebarCards = dropEffects = bagFlags;
        storageGrades = shopLevels = dropUpgrades = bagLevels;
        bagItems = bagIds;
        bagAttributes = bagEffects = bagCounts;
        bagGrades = bagUpgrades = bagDurability;
        equipped = equippedItems = deckSlots;
        equippedEffects = slotFlags;
        equippedUpgrades = slotCounts;
        visibleBagItems = listItems = shopSlots;
        keyNumbers = rowOffsets;
        skillImages = skillIcons;
    }

/**
 * Canvas that also runs as a Runnable. The methods shown build quest text for the current quest,
 * step cursor animations and apply HP, MP and experience changes to the shared player.
 */

	public byte itemCount;
	public byte gainRate;

	// each method returns early unless its key matches the guard table entry

	/**
	 * Refills dialogLines (the quest summary) and labelTexts (the current objective) for the quest
	 * numbered by bonusA. A value with no case leaves both arrays as they were. Counting quests
	 * show "itemCount/posY", with posY as the goal.
	 */
	private void updateQuestText() {
		if (guardKey4 != GuardTable.keys[4]) return;
		// posY is this method's name for the goal count that showQuest sets as extraCount.
		posY = extraCount;
		// Text is wrapped 30 pixels narrower than the screen, so on a 240-pixel screen lines break
		// at 210 pixels.
		int textWidth = screenWidth - 30;
		switch (bonusA) {
			case 1:
				dialogLines = wrapText("保和堂开张，生意兴隆，而许仙和白素贞忙不过来，需要小青去大生堂取回预定的药材。", textWidth, textFont, '\n');
				// labelTexts changes only at progress 2 or 3. At any other value the previous
				// objective stays.
				if (stages[0].value == 2) {
					labelTexts = wrapText("到大生堂取回白素贞定的药材。大生堂在苏州中街的南边。", textWidth, textFont, '\n');
					break;
				}
				if (stages[0].value == 3) {
					labelTexts = wrapText("药材已经取到。回保和堂把药材交给白素贞。", textWidth, textFont, '\n');
					break;
				}
				break;
			case 2:
				dialogLines = wrapText("许仙一大早就去店铺了，看来生意真的不错。去保和堂看看有没有需要帮忙的。", textWidth, textFont, '\n');
				labelTexts = wrapText("到保和堂去看看有没有需要帮忙的", textWidth, textFont, '\n');
				break;
			case 3:
				// The byte cast wraps progress values above 127 to negative counts. The same holds
				// for every itemCount read below.
				itemCount = (byte) stages[6].value;
				dialogLines = wrapText("白素贞想出妙计。先用瘟疫符水散布城内市井，饮井中水少量可致腹泻。这样一来......先把瘟疫符水散布到苏州三条街的水井。", textWidth, textFont, '\n');
				labelTexts = wrapText("分别到苏州西街，苏州中街，苏州东街的水井里面施放符水。\n已施放水井 " + itemCount + "/" + posY, textWidth, textFont, '\n');
				break;
			case 4:
				dialogLines = wrapText("经过施放符水会有什么事情发生呢？到保和堂去看看会发生什么。", textWidth, textFont, '\n');
				labelTexts = wrapText("到保和堂去看看会发生什么", textWidth, textFont, '\n');
				break;
			case 5:
				dialogLines = wrapText("到同福茶楼去买点心，并把点心带回保和堂去。", textWidth, textFont, '\n');
				labelTexts = wrapText("到同福茶楼去买点心，并把点心带回保和堂去。同福茶楼在苏州东街。", textWidth, textFont, '\n');
				break;
			case 6:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("到东门外消灭5只吸血虫。完成后到许宅大厅找白素贞。从苏州东街的南大门出口可到达东门外。", textWidth, textFont, '\n');
				labelTexts = wrapText("到东门外消灭5只吸血虫。完成后到许宅大厅找白素贞。从苏州东街的南大门出口可到达东门外。\n消灭吸血虫" + itemCount + "/" + posY, textWidth, textFont, '\n');
				// After progress 14, the objective switches to the return message. posY is cleared
				// so the finished goal is not kept.
				if (stages[0].value == 14) {
					labelTexts = wrapText("吸血虫已消灭成功，回许宅大厅找白素贞。", textWidth, textFont, '\n');
					posY = 0;
				}
				break;
			case 7:
				dialogLines = wrapText("到荆平谷调查情况。从东门外南出口可到达荆平谷。", textWidth, textFont, '\n');
				labelTexts = wrapText("到荆平谷调查情况。从东门外南出口可到达荆平谷。", textWidth, textFont, '\n');
				break;
			case 8:
				dialogLines = wrapText("打倒这两个无耻强盗。", textWidth, textFont, '\n');
				labelTexts = wrapText("打倒这两个无耻强盗。", textWidth, textFont, '\n');
				break;
			case 9:
				dialogLines = wrapText("到保和堂找许仙拿金丝万应膏，然后返回山洞给侠客疗伤。", textWidth, textFont, '\n');
				labelTexts = wrapText("到保和堂找许仙拿金丝万应膏给侠客疗伤。", textWidth, textFont, '\n');
				break;
			case 10:
				dialogLines = wrapText("到保和堂找许仙。", textWidth, textFont, '\n');
				labelTexts = wrapText("到保和堂找许仙。", textWidth, textFont, '\n');
				break;
			case 11:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("到东门外至虎丘山洞一带，击败山贼，收集6份水银粉。并交回给许仙炼制。", textWidth, textFont, '\n');
				labelTexts = wrapText("到东门外至虎丘山洞一带，击败山贼，收集6份水银粉。\n 水银粉" + itemCount + "/" + posY, textWidth, textFont, '\n');
				if (stages[1].value == 18) {
					labelTexts = wrapText("水银粉已经收集齐全，回保和堂交回给许仙炼制解药。", textWidth, textFont, '\n');
					posY = 0;
				}
				break;
			case 12:
				dialogLines = wrapText("把解药送给仇断云，他在虎丘山山洞。", textWidth, textFont, '\n');
				labelTexts = wrapText("把解药送给仇断云，他在虎丘山山洞。", textWidth, textFont, '\n');
				break;
			case 13:
				dialogLines = wrapText("调查虎丘山。", textWidth, textFont, '\n');
				labelTexts = wrapText("调查虎丘山。", textWidth, textFont, '\n');
				break;
			case 14:
				dialogLines = wrapText("击败仇人", textWidth, textFont, '\n');
				labelTexts = wrapText("击败仇人", textWidth, textFont, '\n');
				break;
			case 15:
				dialogLines = wrapText("回虎丘山洞告诉师傅关于遇到仇家的事情", textWidth, textFont, '\n');
				labelTexts = wrapText("回虎丘山洞告诉师傅关于遇到仇家的事情", textWidth, textFont, '\n');
				break;
			case 16:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("击败两个仇家", textWidth, textFont, '\n');
				labelTexts = wrapText("击败两个仇家 。\n 击败仇家" + itemCount + "/" + posY, textWidth, textFont, '\n');
				break;
			case 17:
				dialogLines = wrapText("夜色已深，回保和堂歇息", textWidth, textFont, '\n');
				labelTexts = wrapText("夜色已深，回保和堂歇息", textWidth, textFont, '\n');
				break;
			case 18:
				dialogLines = wrapText("为了去采山豆根，必须先找到金山寺药铺。", textWidth, textFont, '\n');
				labelTexts = wrapText("找到金山寺药圃。从荆平谷南出口到达太湖畔渡口，在渡口坐渡轮可以到达金山寺一带。", textWidth, textFont, '\n');
				break;
			case 19:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("打败这两个拦路武僧", textWidth, textFont, '\n');
				labelTexts = wrapText("打败这两个拦路武僧 。\n 击败武僧" + itemCount + "/" + posY, textWidth, textFont, '\n');
				break;
			case 20:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("到金山寺药圃采集6个山豆根。", textWidth, textFont, '\n');
				labelTexts = wrapText("采集6个山豆根\n 山豆根" + itemCount + "/" + posY, textWidth, textFont, '\n');
				break;
			case 21:
				dialogLines = wrapText("把山豆根送回给许仙，他在许宅主人房。", textWidth, textFont, '\n');
				labelTexts = wrapText("把山豆根送回给许仙，他在许宅主人房。", textWidth, textFont, '\n');
				break;
			case 22:
				dialogLines = wrapText("东大街的张太医说王永昌最近行踪诡异，好像又在策划什么坏事。到王永昌宅去打探打探去。", textWidth, textFont, '\n');
				labelTexts = wrapText("到王永昌宅去打探打探。王永昌宅由苏州西街西南角进入。", textWidth, textFont, '\n');
				break;
			case 23:
				dialogLines = wrapText("回许宅邀请许仙去福济观。许仙在许宅主人房。", textWidth, textFont, '\n');
				labelTexts = wrapText("回许宅邀请许仙去福济观。许仙在许宅主人房。", textWidth, textFont, '\n');
				break;
			case 24:
				dialogLines = wrapText("到福济观等许仙。福济观在苏州东街的东北入口。", textWidth, textFont, '\n');
				labelTexts = wrapText("到福济观等许仙。福济观在苏州东街的东北入口。", textWidth, textFont, '\n');
				break;
			case 25:
				dialogLines = wrapText("赶紧回到许宅。", textWidth, textFont, '\n');
				labelTexts = wrapText("赶紧回到许宅。", textWidth, textFont, '\n');
				break;
			case 26:
				dialogLines = wrapText("击败门神。", textWidth, textFont, '\n');
				labelTexts = wrapText("击败门神。", textWidth, textFont, '\n');
				break;
			case 27:
				dialogLines = wrapText("到许宅主人房找白素贞。", textWidth, textFont, '\n');
				labelTexts = wrapText("到许宅主人房找白素贞。", textWidth, textFont, '\n');
				break;
			case 28:
				dialogLines = wrapText("到醉月楼采办端午节物品。采办完成后送回到许宅主人房给白素贞", textWidth, textFont, '\n');
				labelTexts = wrapText("到醉月楼采办端午节物品。醉月楼在苏州中街的正南方，也就是在大生堂的东边。采办完成后送回到许宅主人房给白素贞", textWidth, textFont, '\n');
				break;
			case 29:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("到金山寺附近击败武僧15个。", textWidth, textFont, '\n');
				labelTexts = wrapText("为了减少正气。需要到金山寺附近击败武僧15个。\n 击败武僧" + itemCount + "/" + posY, textWidth, textFont, '\n');
				break;
			case 30:
				dialogLines = wrapText("到许宅主人房找白素贞。", textWidth, textFont, '\n');
				labelTexts = wrapText("到许宅主人房找白素贞。", textWidth, textFont, '\n');
				break;
			case 31:
				dialogLines = wrapText("到苏州中街东北角，找到萧雨残住处，向他打听五色土如何获得。", textWidth, textFont, '\n');
				labelTexts = wrapText("到苏州中街东北角，找到萧雨残住处，向他打听五色土如何获得。", textWidth, textFont, '\n');
				break;
			case 32:
				itemCount = (byte) stages[11].value;
				dialogLines = wrapText("到淮西山和淮东山，击败山贼，收集5份色砾精石。再回来找萧雨残提炼五色土。", textWidth, textFont, '\n');
				labelTexts = wrapText("由荆平谷东边出口可到达淮西山和淮东山，击败山贼，收集5份色砾精石。再回来找萧雨残提炼五色土。\n 色砾精石" + itemCount + "/" + posY, textWidth, textFont, '\n');
				if (stages[1].value == 19) {
					labelTexts = wrapText("色砾精石已经收集齐全，交回给萧雨残提炼五色土。", textWidth, textFont, '\n');
					posY = 0;
				}
				break;
			case 33:
				dialogLines = wrapText("到苏州西街找老百晓，了解如何获得三昧真火。", textWidth, textFont, '\n');
				labelTexts = wrapText("到苏州西街找老百晓，了解如何获得三昧真火。老百晓宅在苏州西街的东南方向。", textWidth, textFont, '\n');
				break;
			case 34:
				dialogLines = wrapText("到金山寺找主持要三昧真火。", textWidth, textFont, '\n');
				labelTexts = wrapText("到金山寺找主持要三昧真火。金山寺主持在金山寺大殿里面。", textWidth, textFont, '\n');
				break;
			case 35:
				dialogLines = wrapText("速速到许仙身边。以保他灵魂不散。", textWidth, textFont, '\n');
				labelTexts = wrapText("速速到许仙身边。以保他灵魂不散。", textWidth, textFont, '\n');
				break;
			case 36:
				dialogLines = wrapText("到老百晓那里询问如何去瑶池。", textWidth, textFont, '\n');
				labelTexts = wrapText("到老百晓那里询问如何去瑶池。老百晓宅在苏州西街的东南方向。", textWidth, textFont, '\n');
				break;
			case 37:
				dialogLines = wrapText("前往瑶池搭救白素贞。并打败仙鹤童子取得灵芝仙草。", textWidth, textFont, '\n');
				labelTexts = wrapText("前往瑶池搭救白素贞。并打败仙鹤童子取得灵芝仙草。瑶池在老百晓处可传送到达。", textWidth, textFont, '\n');
				break;
			case 38:
				dialogLines = wrapText("回到许宅主人房用灵芝草救活许仙。", textWidth, textFont, '\n');
				labelTexts = wrapText("回到许宅主人房用灵芝草救活许仙。", textWidth, textFont, '\n');
				break;
			case 39:
				dialogLines = wrapText("许仙被法海诱骗到金山寺，到金山寺探明情况。", textWidth, textFont, '\n');
				labelTexts = wrapText("许仙被法海诱骗到金山寺，到金山寺探明情况。", textWidth, textFont, '\n');
				break;
			case 40:
				dialogLines = wrapText("击败法海。", textWidth, textFont, '\n');
				labelTexts = wrapText("击败法海。", textWidth, textFont, '\n');
				break;
		}
	}

	/**
	 * Restarts the animation at the first frame of the given sequence. This is the only shown
	 * place that clears finished.
	 */
	private void setAnimation(Animation anim, int index) {
		if (guardKey5 != GuardTable.keys[5]) return;
		anim.sequence = index;
		anim.tick = 0;
		anim.frame = 0;
		anim.finished = false;
	}

	private void advanceAnimation(Animation anim) {
		if (guardKey5 != GuardTable.keys[5]) return;
		// frameTimes holds pairs per frame, and the odd entry is the frame's duration. The test is
		// strict, so a frame lasts duration + 1 calls: duration 2 runs ticks 0, 1 and 2 before the
		// frame advances.
		if(anim.tick < anim.frameData[anim.sequence][anim.frame * 2 + 1])
			anim.tick += 1;
		else {
			anim.tick = 0;
			anim.frame += 1;
			// Wraps to frame 0, so a sequence loops, and marks it finished. finished then stays
			// true until setAnimation.
			if(anim.frame >= anim.frameCounts[anim.sequence]) {
				anim.frame = 0;
				anim.finished = true;
			}
		}
		if (anim.sequence == 0) {
		} else {
			if (anim.finished) {
			}
		}
	}

	private void restoreHp(int amount) {
		if (guardKey2 != GuardTable.keys[2]) return;
		// The amount is scaled by gainRate: 10 with gainRate 3 adds 30. The result is then capped
		// at maxHp.
		player.hp += amount * gainRate;
		if(player.hp >= (player.maxHp))
			player.hp = player.maxHp;
	}

	private void restoreMp(int amount) {
		if (guardKey6 != GuardTable.keys[6]) return;
		// Same scaling as restoreHp, capped at maxMp.
		player.mp += amount * gainRate;
		if(player.mp > (player.maxMp))
			player.mp = player.maxMp;
	}

	/**
	 * Total experience needed to leave the given level. Level 0 and a failed key both give 0.
	 */
	public static int expForLevel(int level) {
		if (guardKey2 != GuardTable.keys[2]) return 0;
		if(level == 0)
			return 0;
		// Level 1 gives 30 * (1 + 5) - 80 = 100, level 2 gives 460 and level 3 gives 1140. From
		// level 416 on, the int product overflows.
		return 30 * (level * level * level + 5 * level) - 80;
	}

	/**
	 * Checks player.exp against the current level's threshold and raises at most one level per
	 * call. Crossing several thresholds at once needs repeated calls.
	 */
	public static boolean checkLevelUp(int exp) {
		if (guardKey6 != GuardTable.keys[6]) return false;
		// This is computed before the increment, so after a level-up nextExp still holds the
		// threshold just crossed.
		player.nextExp = expForLevel(player.level);
		if(player.exp < player.nextExp)
			return false;
		player.level++;
		// A level-up fully refills HP and MP and grants one skill point and one stat point.
		player.hp = player.maxHp;
		player.mp = player.maxMp;
		player.skillPoints++;
		player.attributePoints++;
		return true;
	}

}
