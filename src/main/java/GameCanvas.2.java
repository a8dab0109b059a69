import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/*
 * 游戏画布类
 * 继承 Canvas 并实现 Runnable 接口，在独立线程中运行
 */
public class GameCanvas extends Canvas implements Runnable {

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
    private final String[] labels = new String[]{"游戏中，2,8,4,6分别控制主角向上，下，左，右行走。", "游戏中，按左软键可以调出游戏菜单，菜单中左右选择并确认后，分别可以进入“属性”、“装备”、“道具”、“任务”、“系统”等子菜单。", "在装备界面，当光标指向物品栏的时候按下确定键可以进行装备或者卸下操作。", "左软键:游戏中调用系统菜单", "* 键:游戏中主角使用生命药水", "在“任务”界面，可查询当前任务进度和任务提示。", "技能攻击键可以自由设置，对应快捷键释放对应魔法。", "完成任务会得到魔法技能奖励。", "每升一级，人物所有属性都会有提高。", "在“任务”界面，可查询当前任务进度和任务提示。", "物品等级最高为9级，附加属性最高为4。（其中1为绿色，2为黄色，3为蓝色，4为紫色）", "武器一共10阶，其中前6阶可以在商店里购买。防具一共5阶，其中前3阶可以在商店购买", "“道具”界面显示当前你所有拥有的物品。", "可以开启银行功能。", "尽可能使用魔法技能。", "在装备界面，当光标指向物品栏的时候按下确定键可以进行装备或者卸下操作。", "在装备界面，当光标指向物品栏的时候按下确定键可以进行装备或者卸下操作。"};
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
    public byte cmdUp;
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
    private Image mouseImage;
    /**
     * The first five names are the skills that the help text in helpTexts[0] binds by default to
     * keys 1, 3, 7, 9 and 0, in that order. The remaining entries are empty.
     */
    private String[] messages = new String[]{"灵蛇破云剑", "三昧真火", "天灵千破", "神妖状态", "蛇神诀", "", "", "", "", "", ""};
    public final String[] helpTexts = new String[]{"【故事背景】\n 小青跟随白娘子下山寻找千年前的恩公，故事由此展开，在小青在人间的历练中，经历了人世间的险恶，纠缠悱恻的爱情，一幕幕感天动地的情感纠葛。行侠仗义，与法海的红尘姻缘，与道士张瑛的道妖缠斗，端午现形许仙命丧黄泉，姐妹二人逆天而行，大闹昆仑山，为让白素贞与许仙能够在一起，小青与白素贞水漫金山……\n【按键帮助】\n左软键:游戏中调用系统菜单\n* 键:游戏中主角使用生命药水\n# 键:使用三昧真火技能时锁定目标\n2键和上:上边移动\n8键和下:下边移动\n4键和左:左边移动\n6键和右:右边移动\n5键和确认:物理攻击\n技能默认键：\n1键:灵蛇破云剑；\n3键:三昧真火；\n7键:天灵千破；\n9键:神妖状态；\n0键:蛇神诀；\n技能攻击键可在热键设置自由设置，对应快捷键释放对应魔法。\n", "示例游戏中国地区独家发行\n服务提供：示例游戏科技有限公司\nwww.game.example\n客服电话：00000000\n邮箱：service@game.example\n", "通关\n感谢您参与游戏。", "", ""};
    public String itemName = "物品无变化";
    public String attrText = "物品属性增加";
    public static String statusText = "物品已满";
    public String hintText = "已到最大等级";
    public final String dataPath = "任务失败";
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
    public static byte[] bagItems;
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
        this.dialogLines = new String[150];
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
        this.tick = 0;
        // Full-screen mode is switched on before getWidth and getHeight are read, so the sizes
        // taken below cover the whole display rather than the smaller normal-mode area.
        setFullScreenMode(true);
        playMusic(0);
        this.scale = 1;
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
        this.keyBuffer = new byte[4];
        this.mouseImage = loadImage("/mouse.png");
        this.listImage = loadImage("/lst.png");
        this.deckSlots = new byte[5];
        this.slotFlags = new byte[5];
        this.slotCounts = new byte[5];
        this.chestIds = new byte[2];
        this.chestCounts = new byte[2];
        this.chestDurability = new byte[2];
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

}
