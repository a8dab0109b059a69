import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameCanvas extends Canvas implements Runnable {
    public byte moverCount;
    public int displayX;
    public int fogEffect;
    public int hailEffect;
    public int autoNextStep;
    public int width;
    private Image IMG_BG;
    public static Image[] IMG_APP;
    public Image[] tileSet;
    public int moveActorIndex;
    public int moveSpeed;
    private Image imgMasked;
    private String VERSION_NAME;
    public static int cooldown;
    private byte left_fire;
    private byte left_soft;
    public static byte focus_Index;
    public static int soundIndex;
    private long startTick_gamestart1;
    private long conttinualTimer_v;
    public static Image IMG_FIRE;
    public static Image IMG_CONFIG;
    private Image IMG_TITLE;
    public static int frameIndex;
    private byte[][] MASK;
    private byte[] MASK_TABLE;
    private Image imgBkGrogressMask;
    private int[] rectVs;
    public static boolean jxabc;
    private Image IMG_N2;
    private Image[] showItems;
    private String[] msgArray;
    private Image IMG_SOUND;
    private Image IMG_YES;
    private Image IMG_NO;
    private RecordStore rs;
    public static int recordId;
    public String[] visitHeade;
    public static String[] GO_CHAT_NAME;
    public int moveDx;
    public int moveDy;
    public int moveStepSize;
    public byte mask_LU;
    public byte mask_LM;
    public byte mask_LD;
    public byte mask_MU;
    public byte mask_MD;
    public boolean moveUp;
    public boolean moveDown;
    public boolean moveLeft;
    public boolean moveRight;
    public boolean autoMoving;
    public Image IMG_LOGO;
    public static int actorLength;
    public static int effectLength;
    public static int gameX;
    public static int gameY;
    public int sizeMapTile;
    public static int gameTick;
    public int idleTick;
    public boolean stopped;
    public byte[] readTemp;
    public static byte[] ml_item;
    public static byte[] e_items;
    public static byte[] mysqlnum;
    public byte[] durability;
    public byte[] focuse_skill;
    public byte[] bx_num;
    public byte[] shop_coin;
    public byte[] mapindex_items;
    public int paintFlag;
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
    private boolean loadText(ResourcePack texts, String name) {
        if (guardKey2 != GuardTable.entries[2]) {
            return false;
        }
        if (name != null && name.trim().length() > 0) {
            // fall back to the shared text table when the entry is missing
            if (texts.findText(name) < 0) {
                texts = fallbackLoader;
            }
            // The appended '\r' makes the loop below also emit the last line, which would
            // otherwise have no terminator.
            String text = new StringBuffer().append(texts.resolveText(name)).append('\r').toString();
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
                            setPhase(3);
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
                        actors[moveActorIndex].arrived = true;
                        setIdleFrame(actors[moveActorIndex]);
                        setPhase(3);
                        currentScreen = 6;
                    }
                    break;
                case 1:
                    // The break means the logo load takes this whole frame before the splash
                    // timing is checked.
                    if (gameTick == 5 && IMG_LOGO == null) {
                        IMG_LOGO = loadImage("/net.png");
                        break;
                    }
                    // Moves on to state 101 once splashTimer passes 160 and drops the logo
                    // reference.
                    if (splashTimer > 160) {
                        currentScreen = 101;
                        IMG_LOGO = null;
                        splashTimer = 0;
                    }
                    break;
                case 6:
                    checkTileEvent();
                    handleInput();
                    if (focus_Index == 2 && soundIndex > 0) {
                        spawnEffect(-1, player);
                        focus_Index = 3;
                    }
                    for (int i = 0; i < actorLength; i++) {
                        if (!actors[i].disabled) {
                            for (int j = 0; j < effectLength; j++) {
                                if (effects[j] != null) {
                                    // Effects with a non-negative delayTime follow the player.
                                    // Other effects follow only actor soundIndex, and never actor
                                    // 0.
                                    if (effects[j].kind >= 0) {
                                        effects[j].setBinding(player);
                                    } else if (i > 0 && i == soundIndex) {
                                        effects[j].setBinding(actors[i]);
                                    }
                                }
                            }
                            moveActor(actors[i]);
                            updateActor(actors[i]);
                            updateCollisions(actors[i]);
                            actors[i].isMoving = false;
                            actors[i].isMime = false;
                            if (actors[i].statusTime > 20 && gameTick % 2 == 0) {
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
                    if (player.strengthBuff == 1 && currentTimeMillis - startTick_gamestart1 > 60000L) {
                        player.strengthBuff = 0;
                        startTick_gamestart1 = 0L;
                        player.strength -= 3;
                    }
                    if (player.defenseBuff == 1 && currentTimeMillis - conttinualTimer_v > 60000L) {
                        player.defenseBuff = 0;
                        conttinualTimer_v = 0L;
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
                    if (IMG_LOGO == null) {
                        IMG_LOGO = loadImage("/sp.png");
                        break;
                    }
                    if (splashTimer > 140) {
                        IMG_LOGO = null;
                        // The null checks keep these images from being reloaded if this state is
                        // entered again.
                        if (IMG_SOUND == null) {
                            IMG_SOUND = loadImage("/sound.png");
                        }
                        if (IMG_YES == null) {
                            IMG_YES = loadImage("/yes.png");
                        }
                        if (IMG_NO == null) {
                            IMG_NO = loadImage("/no.png");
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
                    if (moveDx == 0 && moveDy == 0) {
                        autoMoving = false;
                        setPhase(3);
                        currentScreen = 6;
                    }
                    break;
                case 108:
                    // Each tick does only one thing: switch the action, turn, or step 3 pixels
                    // through handleTouch. The vertical axis is finished before the horizontal one. Because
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
                            handleTouch(1);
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
                            handleTouch(2);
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
                            handleTouch(3);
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
                            handleTouch(4);
                            moveDx -= 3;
                            break;
                        }
                        moveRight = false;
                        break;
                    }
                    autoMoving = false;
                    setPhase(3);
                    clearAlert();
                    currentScreen = 6;
                    break;
                default:
                    break;
            }
            repaint();
            serviceRepaints();
            // wait until the frame has been painted
            while (paintFlag == 0) {
                Thread.yield();
            }
            // Reset here so the next frame waits for its own paint.
            paintFlag = 0;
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
    private void arrangeItems(byte[] num) {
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
            os.writeInt(player.Xf);
            os.writeInt(player.Dm);
            os.writeInt(player.Mf);
            os.writeInt(player.Cj);
            os.writeInt(player.Mw);
            os.writeInt(player.defense);
            os.writeInt(player.strength);
            os.writeInt(player.Ip);
            os.writeInt(player.telP);
            os.writeInt(player.Accuracy);
            os.writeInt(player.dir);
            os.writeInt(player.attackSum);
            os.writeInt(player.grade);
            os.writeInt(player.targetY);
            os.writeByte(frameIndex);
            os.writeByte(player.mode);
            os.writeInt(rectVs[0]);
            // Stores the player position as tile indices. For example, x 100 with sizeMapTile 16
            // gives 6.
            stages[23].value = player.posX / sizeMapTile;
            stages[24].value = player.posY / sizeMapTile;
            for (int i = 0; i < 26; i++) {
                os.writeInt(stages[i].value);
            }
            os.writeInt(displayX);
            os.writeInt(offsetX);
            os.writeInt(hailEffect);
            os.writeInt(fogEffect);
            os.writeInt(autoNextStep);
            os.writeInt(width);
            for (int i = 0; i < readTemp.length; i++) {
                os.writeByte(readTemp[i]);
            }
            for (int i = 0; i < readTemp.length; i++) {
                os.writeByte(durability[i]);
            }
            for (int i = 0; i < readTemp.length; i++) {
                os.writeByte(focuse_skill[i]);
            }
            for (int i = 0; i < ml_item.length; i++) {
                os.writeByte(ml_item[i]);
            }
            for (int i = 0; i < ml_item.length; i++) {
                os.writeByte(e_items[i]);
            }
            for (int i = 0; i < ml_item.length; i++) {
                os.writeByte(mysqlnum[i]);
            }
            for (int i = 0; i < ml_item.length; i++) {
                os.writeByte(shop_coin[i]);
            }
            for (int i = 0; i < ml_item.length; i++) {
                os.writeByte(mapindex_items[i]);
            }
            for (int i = 0; i < ml_item.length; i++) {
                os.writeByte(bx_num[i]);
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
                player.Xf = dis.readInt();
                player.Dm = dis.readInt();
                player.Mf = dis.readInt();
                player.Cj = dis.readInt();
                player.Mw = dis.readInt();
                player.defense = dis.readInt();
                player.strength = dis.readInt();
                player.Ip = dis.readInt();
                player.telP = dis.readInt();
                player.Accuracy = dis.readInt();
                player.dir = dis.readInt();
                player.attackSum = dis.readInt();
                player.grade = dis.readInt();
                player.targetY = dis.readInt();
                frameIndex = dis.readByte();
                player.mode = dis.readByte();
                rectVs[0] = dis.readInt();
                for (int i = 0; i < 26; i++) {
                    stages[i].value = dis.readInt();
                }
                displayX = dis.readInt();
                offsetX = dis.readInt();
                hailEffect = dis.readInt();
                fogEffect = dis.readInt();
                autoNextStep = dis.readInt();
                width = dis.readInt();
                int num = 5;
                for (int i = 0; i < num; i++) {
                    readTemp[i] = dis.readByte();
                }
                for (int i = 0; i < num; i++) {
                    durability[i] = dis.readByte();
                }
                for (int i = 0; i < num; i++) {
                    focuse_skill[i] = dis.readByte();
                }
                int itemNum = 36;
                for (int i = 0; i < itemNum; i++) {
                    ml_item[i] = dis.readByte();
                }
                for (int i = 0; i < itemNum; i++) {
                    e_items[i] = dis.readByte();
                }
                for (int i = 0; i < itemNum; i++) {
                    mysqlnum[i] = dis.readByte();
                }
                for (int i = 0; i < itemNum; i++) {
                    shop_coin[i] = dis.readByte();
                }
                for (int i = 0; i < itemNum; i++) {
                    mapindex_items[i] = dis.readByte();
                }
                for (int i = 0; i < itemNum; i++) {
                    bx_num[i] = dis.readByte();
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
     * it adds hailEffect to Xf and fogEffect to exp and checks for a level-up.
     */
    private void applyItemEffect(int mutative) {
        if (guardKey7 != GuardTable.entries[7]) {
            return;
        }
        switch (mutative) {
            case 5:
                rectVs[0]++;
                break;
            case 6:
                player.exp += 800;
                break;
            case 9:
                autoNextStep = 0;
                // put the item into the first empty slot
                for (int i = 0; i < ml_item.length; i++) {
                    if (ml_item[i] == 0) {
                        ml_item[i] = 4;
                        mysqlnum[i] = 4;
                        e_items[i] = 22;
                        break;
                    }
                }
                break;
            case 12:
                player.grade = 2;
                break;
            case 21:
                player.exp += 1000;
                break;
            case 26:
                player.grade = 3;
                break;
            case 30:
                player.grade = 4;
                break;
            case 38:
                player.grade = 5;
                break;
            default:
                break;
        }
        player.Xf += hailEffect;
        player.exp += fogEffect;
        if (isLevelUpThreshold(player.level)) {
            // The message shows player.level as read after isLevelUpThreshold has run.
            showMessage(new StringBuffer().append("\u5347\u7ea7\u4e3a").append(player.level).toString(), 2);
        }
    }
}
