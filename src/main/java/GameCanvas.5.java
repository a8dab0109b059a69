import java.io.DataInputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the game screen and main loop. It owns the map, the actors, the bag and the story
 * screens, and most of that state is static, so it is shared with other classes.
 */
public class GameCanvas extends Canvas implements Runnable {
    public String[] menuItems;
    private Image bannerImage;
    private Screen storyAnimator;
    public int mode;
    private Image rightPadImage;
    private byte cmdDown;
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
    public byte[] equipmentSlots;
    public Image bgImage2;
    public Image overlayImage2;
    public String text;
    public byte gridSize;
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
     * This is indexed [column][row], as filled in openText.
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
    public int storyScrollY;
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
        if (_DD1 != GuardTable.values[1]) return;
        if (fiveSkillMode) {
            equipmentSlots[0] = 1;
            equipmentSlots[1] = 2;
            equipmentSlots[2] = 3;
            equipmentSlots[3] = 4;
            equipmentSlots[4] = 0;
            inventoryFlags[0] = 1;
            inventoryFlags[1] = 2;
            inventoryFlags[2] = 3;
            inventoryFlags[3] = 4;
            inventoryFlags[4] = 5;
        } else {
            equipmentSlots[0] = 2;
            equipmentSlots[1] = 1;
            equipmentSlots[2] = 3;
            equipmentSlots[3] = 4;
            equipmentSlots[4] = 5;
            equipmentSlots[5] = 0;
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
        if (_DD4 != GuardTable.values[4]) return;
        dialogChoice = (byte) storyId;
        switch (dialogChoice) {
            case 0:
                // The '|' characters in the text match the character passed to wrapText.
                dialogLines = wrapText("|\u5341\u5e74\u4fee\u6e21\uff0c|\u767e\u5e74\u4fee\u4f4f\uff0c|\u5343\u5e74\u8bb8\u8fd4\u8f6e\u56de\u5904\u3002|\u610f\u4f55\u5982\uff1f|\u60c5\u96be\u4e66\u3002|\u5fc3\u8a00\u4e07\u724d\u7ec8\u65e0\u5c5e\uff0c|\u957f\u75db\u5df2\u5e73\u5f85\u65e5\u66ae\u3002|\u751f\uff0c\u72ec\u81ea\u53bb\uff01|\u6b7b\uff0c\u72ec\u81ea\u53bb\uff01",
                        screenWidth - 10, textFont, '|');
                storyScrollY = screenHeight - lineHeight;
                frames = null;
                storyAnimator = new Screen();
                frames = new Image[2];
                // Story frames are loaded only for screens 176 or 240 pixels wide. On any other
                // width, frames keeps two null entries.
                if (screenWidth == 176) {
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = loadImage(new StringBuffer().append("/start").append(i + 1).append(".png").toString());
                    }
                    break;
                }
                if (screenWidth == 240) {
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = loadImage(new StringBuffer().append("/cg").append(i + 1).append(".png").toString());
                    }
                }
                break;
            case 1:
                dialogLines = wrapText("\u5c71\u4e2d\u5c81\u6708\u5bb9\u6613\u8fc7\uff0c\u4e16\u4e0a\u7e41\u534e\u5df2\u5343\u5e74\uff0c\u767d\u7d20\u8d1e\u7ecf\u8fc7\u4e00\u5343\u4e03\u767e\u5e74\u7684\u4fee\u70bc\uff0c\u7ec8\u4e8e\u8715\u5c3d\u86c7\u8eab\uff0c\u5f97\u4ee5\u5316\u505a\u4eba\u5f62\uff0c\u672c\u6b32\u5f80\u5ce8\u5d4b\u5c71\u7ee7\u7eed\u4fee\u70bc\uff0c\u4f46\u7ecf\u89c2\u97f3\u5927\u58eb\u6307\u70b9\uff0c\u65b9\u5fc6\u8d77\u4eba\u95f4\u8fd8\u6709\u4e00\u6bb5\u60c5\u7f18\u672a\u4e86\u3002\u3002\u3002",
                        screenWidth - 12, textFont, '|');
                storyScrollY = screenHeight - 9;
                break;
            case 2:
                dirty = false;
                dialogLines = wrapText("\u767e\u5e74\u4fee\u5f97\u540c\u8239\u6e21\uff0c\u5343\u5e74\u4fee\u5f97\u5171\u6795\u7720",
                        screenWidth - 10, textFont, '|');
                storyScrollY = screenHeight;
                frames = null;
                storyAnimator = new Screen();
                frames = new Image[2];
                if (screenWidth == 176) {
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = loadImage(new StringBuffer().append("/start").append(i + 1).append(".png").toString());
                    }
                    break;
                }
                if (screenWidth == 240) {
                    for (int i = 0; i < frames.length; i++) {
                        frames[i] = loadImage(new StringBuffer().append("/cg").append(i + 1).append(".png").toString());
                    }
                }
                break;
            case 3:
                dirty = false;
                dialogLines = wrapText("\u65ad\u6865\u4e0a\u7684\u4e00\u773c\u5df2\u8ba9\u767d\u7d20\u8d1e\u82b3\u5fc3\u4e00\u52a8\uff0c\u8f7b\u5fae\u7684\u8bd5\u63a2\u66f4\u8ba9\u5979\u6b22\u559c\u4ed6\u7684\u4e0d\u51e1\uff0c\u800c\u773c\u524d\u7684\u82b1\u5bb9\u6708\u8c8c\uff0c\u4e5f\u4f7f\u5f97\u8bb8\u4ed9\u5982\u5760\u5165\u4e00\u573a\u7f8e\u68a6\u4e4b\u4e2d......\u8239\u8231\u4e2d\u7684\u518d\u6b21\u76f8\u9047\u3001\u7eb8\u4f1e\u5185\u7684\u60c5\u6f6e\u6697\u6d8c\u3001\u53cc\u8336\u5df7\u7684\u6674\u5929\u9739\u96f3\u3001\u69d0\u6811\u4e0b\u7684\u4e24\u5fc3\u76f8\u5951\u540e\uff0c\u7ec8\u4e8e\u8fce\u6765\u7684\u662f\u5e55\u5e9c\u534e\u5802\u7684\u6d1e\u623f\u82b1\u70db\uff01\u8bb8\u4ed9\u5b66\u533b\u6709\u6210\u60f3\u5f00\u4e00\u5bb6\u81ea\u5df1\u7684\u533b\u9986\uff0c\u60ac\u58f6\u6d4e\u4e16\u3002\u767d\u7d20\u8d1e\u5341\u5206\u8d5e\u540c\uff0c\u51b3\u5b9a\u5e2e\u8bb8\u4ed9\u5b8c\u6210\u8fd9\u4e2a\u5fc3\u613f\uff0c\u81ea\u5df1\u4e5f\u80fd\u79ef\u5fb7\u884c\u5584\u3002\u4e8e\u662f\u4ed6\u4eec\u7684\u836f\u94fa\u4fdd\u548c\u5802\u5f00\u4e1a\u4e86...",
                        screenWidth - 12, textFont, '|');
                storyScrollY = screenHeight - 9;
                break;
            case 4:
                dirty = false;
                dialogLines = wrapText("\u5929\u65e0\u5929\u9053\uff0c\u4eba\u65e0\u4eba\u5e38\u3002|\u4eba\u5996\u6b8a\u9014\uff0c\u771f\u7231\u96be\u5b58\u3002| \u76d7\u4ed9\u8349\uff0c  \u6f2b\u91d1\u5c71\u3002|\u51e0\u4eba\u77e5\u6211\u60c5\u610f\u91cd\uff0c\u610f\u96be\u6292\u3002| \u9752\u86c7\u5165\u4e16\uff0c\u77e5\u60c5\u51b7\u6696\u3002 |\u61f5\u61c2\u5fc3\u7ed3\uff0c\u5bfb\u68a6\u4e2d\u541b\u3002 | \u6d6e\u5c18\u4e16\uff0c\u8361\u6b32\u6d77\u3002 |\u4e0d\u5165\u7ea2\u5c18\u600e\u8131\u4fd7\uff0c\u60c5\u96be\u8bdb\u3002 |\u8bb8\u4ed9\u4e0e\u767d\u5a18\u5b50\u5386\u7ecf\u82e6\u96be\u6700\u7ec8\u53c8\u8d70\u5728\u4e00\u8d77\uff0c\u8fd9\u6bb5\u8def\u53c8\u80fd\u8d70\u591a\u957f\uff0c\u4e16\u95f4\u771f\u7231\u90fd\u5f97\u8ba9\u522b\u4eba\u6765\u5de6\u53f3\u5417\uff1f\u5f53\u4e8b\u4eba\u7684\u611f\u60c5\u4e0d\u5982\u522b\u4eba\u600e\u4e48\u770b\u5417\uff1f \u96be\u9053\u6211\u4eec\u5c31\u5e94\u8be5\u653e\u5f03\uff1f\u88ab\u547d\u8fd0\u6240\u5f81\u670d \uff0c\u8fd8\u662f\u4e0e\u547d\u8fd0\u6297\u4e89\u3002 \u5c0f\u9752\u51b3\u5b9a\u72ec\u5165\u7ea2\u5c18\uff0c\u4eb2\u8eab\u4f53\u4f1a\u4e00\u4e0b\u7231\u6068\u7f20\u7ef5\u3002\u62e5\u6709\u4e00\u6b21\u771f\u5fc3\u7684\u6cea\u3002|\u611f\u8c22\u60a8\u7684\u8d4f\u73a9\uff0c\u613f\u5929\u4e0b\u6709\u60c5\u4eba\u7ec8\u6210\u7737\u5c5e\u3002 ",
                        screenWidth - 12, textFont, '|');
                storyScrollY = screenHeight - 9;
                break;
            // An unknown id leaves dialogLines as it was, but still switches to screen -27.
            default:
                break;
        }
        currentScreen = -27;
    }

    // Loads the shared game resources and starts a new game (0), a saved game (1) or mode 2.
    private void enterGame(byte startMode) {
        if (_DD4 != GuardTable.values[4]) return;
        if (rightPadImage == null) {
            rightPadImage = loadImage("/rightpad.png");
        }
        fiveSkillMode = true;
        controlType = 1;
        slotTimers = new int[2];
        slotValues = new int[2];
        // These arrays are sized here, before initSlotOrder fills them, and must use the same
        // fiveSkillMode value.
        slotEnabled = new boolean[fiveSkillMode ? 5 : 6];
        skillTimers = new int[fiveSkillMode ? 5 : 6];
        equipmentSlots = new byte[fiveSkillMode ? 5 : 6];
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
        loadScript("");
        dialogActive = false;
        dialogLines = null;
        soundManager = new ResourcePack("/m.pak");
        loadSpriteData();
        soundManager.load();
        fallbackLoader = new ResourcePack("/co");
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
        loadText(fallbackLoader, "/var.s");
        for (int i = 0; i < startupSteps; i++) {
            updateScript();
        }
        if (startMode == 0) {
            stages[25].value = 0;
            loadText(fallbackLoader, "/start1.s");
        } else if (startMode == 1) {
            readRecord();
            restoreRecord();
            stages[25].value = 1;
            // A saved map value of 3 gives the pack path "/3".
            String mapPath = new StringBuffer().append("/").append(stages[2].value).toString();
            loadScript("");
            // loadMap replaces soundManager, so the /0.s script that follows is read from the saved
            // map's pack.
            loadMap(mapPath);
            loadText(soundManager, "/0.s");
            startScene(sceneIndex());
        } else if (startMode == 2) {
            loadText(fallbackLoader, "/zsstart.s");
            startScene(sceneIndex());
        }
        dirty = false;
    }

    private void releaseImages() {
        if (_DD2 != GuardTable.values[2]) return;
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
        if (_DD0 != GuardTable.values[0]) return;
    }

    public void loadMap(String path) {
        if (_DD0 != GuardTable.values[0]) return;
        // This releases images and effects before the pack is swapped, so nothing from the
        // previous map stays referenced.
        releaseImages();
        clearSprites();
        soundManager = new ResourcePack(path);
    }

    // Reads the map layout, its tile layers and its texts from the current map pack.
    public boolean openText(String path, String imagePath) {
        if (_DD1 != GuardTable.values[1]) return false;
        offsetX = 0;
        offsetY = 0;
        textLoaded = true;
        // releaseImages sets actorCount to 0, so the player added below always lands in actors[0].
        releaseImages();
        clearSprites();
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
        // This has to come after clearSprites, which sets mapImage to null.
        loadMapImage(imagePath);

        byte[] data = soundManager.getData(path);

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
        if (_DD5 != GuardTable.values[5]) return;
        loadingImages = new Image[1];
        for (int i = 0; i < loadingImages.length; ++i) {
            loadingImages[i] = loadImage(
                    new StringBuffer().append("/load").append(i).append(
                            ".png").toString());
        }
    }

    private void loadMap(int chapter) {
        if (_DD3 != GuardTable.values[3]) return;
        currentScreen = -127;
        releaseImages();

        clearSprites();

        loadLoadingImages();
        menuIndex = 0;
        gameState = 3;
        // Chapter 4 gives the pack path "/4".
        loadMap(new StringBuffer().append("/").append(chapter).toString());
        loadText(soundManager, "/0.s");
    }

    public void clearSprites() {
        if (_DD3 != GuardTable.values[3]) return;
        for (int i = 0; i < effectCount; i++) {
            effects[i] = null;
        }
        // mapImage is dropped here too, so any caller that needs a tileset has to load it again
        // afterwards.
        effectCount = 0;
        mapImage = null;
    }

    public void loadMapImage(String path) {
        if (_DD0 != GuardTable.values[0]) return;
        mapImage = null;
        mapImage = loadImage(path);
    }

    // Folds the number keys onto the matching direction and fire codes.
    public int mapKey(int key) {
        if (_DD2 != GuardTable.values[2]) return 0;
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
        if (_DD3 != GuardTable.values[3]) return;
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
}
