/*
 * Models one game entity of a numbered kind: kind 0 carries the skill-cast effect, and the other
 * kinds are animated figures or still images. The constructor reads fifteen 16-bit values from the
 * kind's record in GameCanvas.spriteBytes, skipping the first. A switch on kind then loads the
 * animation data, picks the image (several kinds keep theirs in static GameCanvas fields) and sets
 * size and hitbox. Each frame a caller advances updateAnimation and renders with draw, which also
 * stores screenX and screenY; getLeft, getAttackX and containsPoint read those stored values, so
 * they describe the position at the last draw. Positions change through moveWithin and shift, and
 * facing through setDir and turnAround.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor
{

    /**
     * Selects the constructor and draw branches, the sprite name and the record in the sprite
     * table; several methods also special-case kinds 25, 27 and 29.
     */
    public int kind;              
    public int id;              
    public String spriteName;
    /**
     * draw returns early when hidden is true or visible is false, but updateAnimation checks only
     * visible, so a hidden actor still advances its frames.
     */
    public boolean hidden = false;
    public boolean visible = true;
    /**
     * Byte cursor into GameCanvas.spriteBytes; readShort moves it by 2 per call, so after
     * construction it points just past the fifteen values read.
     */
    public int readPos;
    public int startX;
    public int maxHp;
    public int maxMp;
    public int gravity;
    public int originY;
    public int maxHealth;
    public int attack;
    public int cooldown;
    // Each method runs only while its integrityCheck value matches the GateTable entry
    public static int integrityCheck8 = 0xc8b4;
    public Image image;
    /**
     * Facing, 1 to 4; the attack and body box getters return -1 for any other value unless a kind
     * case applies first, and setDir turns direction 3 into flip -1.
     */
    public byte direction;
    public Animation anim;
    /**
     * Row of anim.frameData and anim.frameCounts in use; setAction changes it and restarts frame
     * and frameTick.
     */
    public int action;
    public int frame;
    /**
     * Set by updateAnimation when the animation wraps to frame 0; cleared only by setAction.
     */
    public boolean actionFinished;
    public int frameTick;
    /**
     * Mirroring factor passed to Animation.drawFrame: -1 after setDir(3), otherwise 1.
     */
    public int flip;
    /**
     * Screen position computed by each draw as scroll plus posX and posY; the hit tests and attack
     * box getters use these stored values.
     */
    public int screenX;
    public int screenY;
    /**
     * Position relative to the scroll offset passed to draw; shift and moveWithin change it.
     */
    public int posX;
    public int posY;
    public static int integrityCheck9 = 0x7974;
    /**
     * Kept apart from posX and posY by moveWithin, which tests these against its bounds before it
     * moves anything.
     */
    public int viewY;
    public int viewX;
    public int speed;
    
    public int jumpPower;
    public int hp;
    public static int integrityCheck10 = 0x6137;
    public int width;
    public int height;
    public int layer;
    public int prevState = -1;
    public static int integrityCheck11 = 0x5c97;
    public boolean cancelled;
    public boolean stopped;
    public int damage;
    /**
     * Frames left for the damage number in draw; it must be at most 21, because draw reads
     * floatOffsets[popupTimer / 2 - 1] from a 10-entry array.
     */
    public int popupTimer;
    public int delay;
    public int popupX;
    public int popupY;
    /**
     * Cast-effect step counter for kind 0 in draw, starting at 0; other kinds get 2 in the
     * constructor, or 3, 4 or 10 for some kinds.
     */
    public int effectStep;
    public String name;
    public static int integrityCheck12 = 0xbba7;
    public int cost;
    public int ammo;
    public int lives;
    public int frameCount;
    public int duration;
    public int hitRange;
    public int yShift;
    public int groundBias;
    public int reach;
    public int hitType;
    public int slot;
    public boolean pressed;
    public static int integrityCheck13 = 0xc8b4;
    public int hitOffsetX;
    public int hitOffsetY;
    public int hitWidth;
    public int hitHeight;
    public int phase;
    public int level;
    public int hits = 0;
    public int hitLeft;
    public int mp;
    public int timer;
    public int counter;
    public int mode;
    public int aiState;
    public int cycle;
    public int tileX;
    public int tileY;
    public int alerted;
    public int canAlert;
    public int depthOffset;
    public int offsetX;
    public int offsetY;
    public int patrolDir;
    public int minX;
    public int minY;
    public int rangeX;
    public int rangeY;
    public int velX;
    public int velY;
    public int targetX;
    public int group;
    public int index;
    public int effectId;
    public int eventId;
    public int attackX;
    public int attackY;
    public int attackWidth;
    public int attackHeight;
    public int exp;
    public int nextExp;
    public int gold;
    public int defense;
    public int bonusAttack;
    public int skillLevel;
    public int skillPoints;
    public int attributePoints;
    public int skillCount;
    public int strength;
    public int agility;
    public int stamina;
    public int wisdom;
    public int spirit;
    public int strengthBuff;
    public int defenseBuff;
    public int statusTime;
    public int poisonTime;
    public int paralysisTime;
    public int cloudSkill;
    public int activeTask;
    public int questStage;
    public boolean dead;
    public boolean hasAura;
    public boolean hurt;
    public boolean arrived;
    public boolean disabled;
    public boolean isMoving;
    public boolean isMime;
    public String talkScript;
    /**
     * Vertical offsets added to popupY while the damage number shows: with popupTimer 20 the index
     * is 9 (offset 0) and with 2 or 3 it is 0 (offset -17), so the number rises as the timer runs
     * down.
     */
    public int[] floatOffsets = {
        -17, -9, -6, -5, -4, -3, -2, -1, 0, 0
    };

    /**
     * Stats come from the sprite table through readShort, so the table must be loaded and hold a
     * record for type; assets and sizes then come from the switch. If readShort's check fails,
     * every stat read is 0.
     */
    public Actor(int type, int actorId)
    {
        id = actorId;
        kind = type;
        spriteName = GameCanvas.spriteNames[type];
        // Records start 2 bytes into the table and are spriteStride bytes apart, so kind 3 starts
        // at 2 + 3 * spriteStride.
        readPos = 2 + type * GameCanvas.spriteStride;
        // The first value of the record is read only to move readPos past it.
        readShort();
        startX = readShort();
        // Current and maximum hp and mp start equal; kinds 21, 22 and 24 may raise hp and attack
        // further down.
        hp = maxHp = readShort();
        mp = maxMp = readShort();
        jumpPower = readShort();
        gravity = readShort();
        cost = readShort();
        lives = readShort();
        ammo = readShort();
        attack = readShort();
        cooldown = readShort();
        hitOffsetX = readShort();
        hitOffsetY = readShort();
        hitWidth = readShort();
        hitHeight = readShort();
        hidden = false;
        // Every kind except 0 starts with effectStep 2, and kinds 23, 25, 26, 28 and 29 overwrite
        // it later; kind 0 keeps 0, from which its cast effect in draw counts.
        if(kind != 0)
        {
            effectStep = 2;
        }
        switch(kind)
        {
        case 0: // '\0'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/m.dat")));
            // Kind 0 loads its own image for each actor rather than sharing a static one.
            image = GameCanvas.loadImage("/man.png");
            layer = 1;
            action = 0;
            frameTick = 0;
            frame = 0;
            width = 16;
            height = 38;
            delay = 0;
            phase = 0;
            frameCount = 10;
            duration = 60;
            hitRange = 26;
            yShift = -13;
            groundBias = 0;
            reach = 26;
            hitType = 46;
            flip = 1;
            direction = 4;
            maxHealth = 10000;
            level = 0;
            // the first skill is known from the start (skill screen 39 counts entry 0 as learned)
            skillLevel = 1;
            break;

       
        case 1: // '\001'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/bsz.dat")));
            image = GameCanvas.loadImage("/bsz.png");
            width = 12;
            height = 38;
            action = 0;
            frameTick = 0;
            frame = 0;
            // Moves the table's hitbox offset left by half the width, so with width 12 the offset
            // drops by 6.
            hitOffsetX -= width >> 1;
            break;


        case 2: // '\002'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/xx.dat")));
            image = GameCanvas.loadImage("/xx.png");
            width = 12;
            height = 38;
            action = 0;
            frameTick = 0;
            frame = 0;
            hitOffsetX -= width >> 1;
            break;

        case 3: // '\003'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/zg.dat")));
            // Loaded only while the static field is null, then reused by every later actor that
            // reads this field.
            if(GameCanvas.menuImage == null)
            {
                GameCanvas.menuImage = GameCanvas.loadImage("/zg.png");
            }
            image = GameCanvas.menuImage;
            width = 12;
            height = 38;
            action = 0;
            frameTick = 0;
            frame = 0;
            hitOffsetX -= width >> 1;
            break;

        case 4: // '\004'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/dxe.dat")));
            if(GameCanvas.dialogImage == null)
            {
                GameCanvas.dialogImage = GameCanvas.loadImage("/dxe.png");
            }
            image = GameCanvas.dialogImage;
            width = 12;
            height = 38;
            action = 0;
            frameTick = 0;
            frame = 0;
            hitOffsetX -= width >> 1;
            break;

        case 5: // '\005'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/cln.dat")));
            if(GameCanvas.shopImage == null)
            {
                GameCanvas.shopImage = GameCanvas.loadImage("/cln.png");
            }
            image = GameCanvas.shopImage;
            width = 12;
            height = 38;
            action = 0;
            frameTick = 0;
            frame = 0;
            hitOffsetX -= width >> 1;
            break;

        case 6: // '\006'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/fn.dat")));
            if(GameCanvas.iconSheet == null)
            {
                GameCanvas.iconSheet = GameCanvas.loadImage("/fn.png");
            }
            image = GameCanvas.iconSheet;
            width = 12;
            height = 38;
            action = 0;
            frameTick = 0;
            frame = 0;
            hitOffsetX -= width >> 1;
            break;

        case 7: // '\007'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/ss.dat")));
            if(GameCanvas.buttonImage == null)
            {
                GameCanvas.buttonImage = GameCanvas.loadImage("/ss.png");
            }
            image = GameCanvas.buttonImage;
            width = 12;
            height = 38;
            action = 0;
            frameTick = 0;
            frame = 0;
            hitOffsetX -= width >> 1;
            break;

        case 8: // '\b'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/ltt.dat")));
            if(GameCanvas.panelBackground == null)
            {
                GameCanvas.panelBackground = GameCanvas.loadImage("/ltt.png");
            }
            image = GameCanvas.panelBackground;
            width = 12;
            height = 35;
            action = 0;
            frameTick = 0;
            frame = 0;
            hitOffsetX -= width >> 1;
            break;


        case 9: // '\t'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/xh.dat")));
            if(GameCanvas.cursorImage2 == null)
            {
                GameCanvas.cursorImage2 = GameCanvas.loadImage("/xh.png");
            }
            image = GameCanvas.cursorImage2;
            width = 6;
            height = 16;
            action = 0;
            frameTick = 0;
            frame = 0;
            hitOffsetX -= width >> 1;
            break;

        case 10: // '\n'
            // Still images (kinds 10, 12 to 14, and 16 to 18) get no Animation; their size is the
            // image size, and draw blits the whole image clipped to it.
            image = GameCanvas.loadImage("/well.png");
            width = image.getWidth();
            height = image.getHeight();
            break;

 
        case 11: // '\013'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/xdz.dat")));
            image = GameCanvas.loadImage("/xdz.png");
            width = 12;
            height = 35;
            action = 0;
            frameTick = 0;
            frame = 0;
            hitOffsetX -= width >> 1;
            break;

        case 12: // '\f'
            if(GameCanvas.treeImage == null)
            {
                GameCanvas.treeImage = GameCanvas.loadImage("/gtree.png");
            }
            image = GameCanvas.treeImage;
            width = image.getWidth();
            height = image.getHeight();
            break;

        case 13: // '\r'
            // fontImage is never assigned here, so while it is null each kind-13 actor loads its
            // own copy of the image.
            if(GameCanvas.fontImage == null)
            {
                image = GameCanvas.loadImage("/gold.png");
            } else
            {
                image = GameCanvas.fontImage;
            }
            width = image.getWidth();
            height = image.getHeight();
            break;

        case 14: // '\016'
            if(GameCanvas.effectImage == null)
            {
                GameCanvas.effectImage = GameCanvas.loadImage("/btree.png");
            }
            image = GameCanvas.effectImage;
            width = image.getWidth();
            height = image.getHeight();
            break;

        case 16: // '\020'
            if(GameCanvas.effectImage == null)
            {
                GameCanvas.effectImage = GameCanvas.loadImage("/pillar.png");
            }
            image = GameCanvas.effectImage;
            width = image.getWidth();
            height = image.getHeight();
            break;


        case 17: // '\021'
            if(GameCanvas.particleImage == null)
            {
                GameCanvas.particleImage = GameCanvas.loadImage("/bxt.png");
            }
            image = GameCanvas.particleImage;
            width = image.getWidth();
            height = image.getHeight();
            break;


        case 18: // '\022'
            if(GameCanvas.uiImage == null)
            {
                GameCanvas.uiImage = GameCanvas.loadImage("/sxt.png");
            }
            image = GameCanvas.uiImage;
            width = image.getWidth();
            height = image.getHeight();
            break;

        case 19: // '\023'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/zc.dat")));
            image = GameCanvas.loadImage("/zc.png");
            width = 12;
            height = 35;
            action = 0;
            frameTick = 0;
            frame = 0;
            hitOffsetX -= width >> 1;
            break;

        case 21: // '\025'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/e0.dat")));
            if(GameCanvas.menuImage == null)
            {
                GameCanvas.menuImage = GameCanvas.loadImage("/e0.png");
            }
            // Extra hp and attack apply when the value of GameCanvas.stages[2] is at least 46;
            // maxHp keeps the table value.
            if(GameCanvas.stages[2].value >= 46)
            {
                hp += 100;
                attack += 15;
            }
            image = GameCanvas.menuImage;
            action = 0;
            frameTick = 0;
            frame = 0;
            width = 18;
            height = 47;
            hitOffsetX -= width >> 1;
            break;

        case 22: // '\026'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/e1.dat")));
            if(GameCanvas.dialogImage == null)
            {
                GameCanvas.dialogImage = GameCanvas.loadImage("/e1.png");
            }
            // Exactly 32 gives +50 hp and +15 attack, and 41 or more gives +120 and +30; a value
            // such as 35 or 40 gets no bonus.
            if(GameCanvas.stages[2].value == 32)
            {
                hp += 50;
                attack += 15;
            } else
            if(GameCanvas.stages[2].value >= 41)
            {
                hp += 120;
                attack += 30;
            }
            image = GameCanvas.dialogImage;
            action = 0;
            frameTick = 0;
            frame = 0;
            // Kind 22 is the only animated kind whose hitOffsetX is not shifted by half its width.
            width = 32;
            height = 20;
            break;

        case 23: // '\027'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/e2.dat")));
            if(GameCanvas.shopImage == null)
            {
                GameCanvas.shopImage = GameCanvas.loadImage("/e2.png");
            }
            image = GameCanvas.shopImage;
            action = 0;
            frameTick = 0;
            frame = 0;
            width = 18;
            height = 47;
            effectStep = 3;
            hitOffsetX -= width >> 1;
            break;

        case 24: // '\030'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/e3.dat")));
            if(GameCanvas.iconSheet == null)
            {
                GameCanvas.iconSheet = GameCanvas.loadImage("/e3.png");
            }
            if(GameCanvas.stages[2].value >= 33)
            {
                hp += 100;
                attack += 20;
            }
            image = GameCanvas.iconSheet;
            action = 0;
            frameTick = 0;
            frame = 0;
            width = 24;
            height = 34;
            hitOffsetX -= width >> 1;
            break;

        case 25: // '\031'
        // Kinds 25 and 28 share the same animation file, image file and sizes.
        case 28: // '\034'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/xhtz.dat")));
            image = GameCanvas.loadImage("/xhtz.png");
            action = 0;
            frameTick = 0;
            frame = 0;
            width = 32;
            height = 52;
            effectStep = 4;
            hitOffsetX -= width >> 1;
            break;

        case 26: // '\032'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/e2.dat")));
            if(GameCanvas.iconSheet == null)
            {
                GameCanvas.iconSheet = GameCanvas.loadImage("/e2.png");
            }
            image = GameCanvas.iconSheet;
            action = 0;
            frameTick = 0;
            frame = 0;
            width = 18;
            height = 47;
            effectStep = 3;
            hitOffsetX -= width >> 1;
            break;

        case 27: // '\033'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/ms.dat")));
            if(GameCanvas.panelBackground == null)
            {
                GameCanvas.panelBackground = GameCanvas.loadImage("/ms.png");
            }
            image = GameCanvas.panelBackground;
            action = 0;
            frameTick = 0;
            frame = 0;
            width = 32;
            height = 51;
            hitOffsetX -= width >> 1;
            break;

        case 29: // '\035'
            anim = new Animation();
            anim.load(new DataInputStream(getClass().getResourceAsStream("/fh.dat")));
            if(GameCanvas.panelBackground == null)
            {
                GameCanvas.panelBackground = GameCanvas.loadImage("/fh.png");
            }
            image = GameCanvas.panelBackground;
            action = 0;
            frameTick = 0;
            frame = 0;
            width = 32;
            height = 51;
            effectStep = 10;
            hitOffsetX -= width >> 1;
            break;

        // Kinds with no case, such as 15 and 20, keep anim null and width and height 0.
        default:
            break;
        }
        // For kind 0, reset clears the positions, the height becomes 36 instead of 38, and the
        // hitbox offset moves left by half of width 16, that is by 8.
        if(kind == 0)
        {
            reset();
            height = 36;
            hitOffsetX -= width >> 1;
        }
    }

    /**
     * Switching animation restarts it at frame 0 and clears the finished flag, so callers can wait
     * on actionFinished for the new animation.
     */
    public void setAction(int i)
    {
        // When the check fails the call is ignored and the old animation keeps running.
        if(integrityCheck11 != GateTable.values[11])
        {
            return;
        } else
        {
            action = i;
            frameTick = 0;
            frame = 0;
            actionFinished = false;
            return;
        }
    }

    // Reads a big-endian unsigned 16-bit value from the sprite table
    private int readShort()
    {
        // When the check fails it returns 0 without moving readPos.
        if(integrityCheck12 != GateTable.values[12])
        {
            return 0;
        } else
        {
            byte high = GameCanvas.spriteBytes[readPos];
            readPos++;
            byte low = GameCanvas.spriteBytes[readPos];
            readPos++;
            // Masking with 0xff stops sign extension: bytes 0x01 and 0xF4 give 256 + 244 = 500
            // rather than a negative sum.
            return ((high & 0xff) << 8) + (low & 0xff);
        }
    }

    /**
     * Zeros both the position and the view position and clears stopped; for kind 0 the facing
     * factor ends as 1.
     */
    public void reset()
    {
        if(integrityCheck12 != GateTable.values[12])
        {
            return;
        }
        viewY = viewX = posX = posY = 0;
        stopped = false;
        if(kind == 0)
        {
            flip = direction != 4 ? -1 : 1;
            flip = 1;
        }
    }

    /**
     * Left edge of the attack box in screen x, based on screenX from the last draw. With screenX
     * 100 and width 16, direction 3 gives 84, direction 4 gives 100, and directions 1 and 2 centre
     * it at 92.
     */
    public int getAttackX()
    {
        if(integrityCheck8 != GateTable.values[8])
        {
            return 0;
        }
        if(kind == 27)
        {
            // Indexed by the current frame, so for kind 27 frame must stay below 25, the table's
            // length.
            int[] frameOffsets = {
                0, 0, 0, 0, -30, -44, -44, -22, -33, -45, -30, -12, 8, -6, 16, 64, 48, 35, 51, 65, 
                1, 9, 9, 5, -2
            };
            return (screenX - width / 2) + frameOffsets[frame];
        }
        switch(direction)
        {
        case 1: // '\001'
            return screenX - width / 2;

        case 2: // '\002'
            return screenX - width / 2;

        case 3: // '\003'
            return screenX - width;

        case 4: // '\004'
            return screenX;
        }
        return -1;
    }

    public int getAttackY()
    {
        if(integrityCheck10 != GateTable.values[10])
        {
            return 0;
        }
        if(kind == 27)
        {
            int[] frameOffsets = {
                0, 0, 0, 0, -11, 3, 50, -24, -28, 57, 88, 56, 49, 73, 83, 53, 42, 61, 60, -21, 
                -6, 29, 38, -5, -18
            };
            // Unlike getAttackX this works from GameCanvas.offsetY plus posY, not from screenY.
            return GameCanvas.offsetY + posY + frameOffsets[frame];
        }
        // Every direction from 1 to 4 gives the same top edge; any other value returns -1.
        switch(direction)
        {
        case 1: // '\001'
            return GameCanvas.offsetY + posY;

        case 2: // '\002'
            return GameCanvas.offsetY + posY;

        case 3: // '\003'
            return GameCanvas.offsetY + posY;

        case 4: // '\004'
            return GameCanvas.offsetY + posY;
        }
        return -1;
    }

    /**
     * Kind 29 always reports 40; otherwise directions 1 and 2 use the actor's width and directions
     * 3 and 4 use fixed widths of 22 and 20.
     */
    public int getAttackWidth()
    {
        if(integrityCheck13 != GateTable.values[13])
        {
            return 0;
        }
        if(kind == 29)
        {
            return 40;
        }
        switch(direction)
        {
        case 1: // '\001'
            return width;

        case 2: // '\002'
            return width;

        case 3: // '\003'
            return 22;

        case 4: // '\004'
            return 20;
        }
        return -1;
    }

    /**
     * Kind 25 always reports 40; otherwise the height is 30 for direction 1, 20 for direction 2
     * and 28 for directions 3 and 4.
     */
    public int getAttackHeight()
    {
        if(integrityCheck12 != GateTable.values[12])
        {
            return 0;
        }
        if(kind == 25)
        {
            return 40;
        }
        switch(direction)
        {
        case 1: // '\001'
            return 30;

        case 2: // '\002'
            return 20;

        case 3: // '\003'
            return 28;

        case 4: // '\004'
            return 28;
        }
        return -1;
    }

    /**
     * Left edge of the body box in screen x: for kind 25 and directions 1 to 4 it is screenX minus
     * half the width, so screenX 50 with width 12 gives 44; other directions give -1.
     */
    public int getLeft()
    {
        if(integrityCheck8 != GateTable.values[8])
        {
            return 0;
        }
        if(kind == 25)
        {
            return screenX - width / 2;
        }
        switch(direction)
        {
        case 1: // '\001'
            return screenX - width / 2;

        case 2: // '\002'
            return screenX - width / 2;

        case 3: // '\003'
            return screenX - width / 2;

        case 4: // '\004'
            return screenX - width / 2;
        }
        return -1;
    }

    /**
     * Top edge in screen y from GameCanvas.offsetY plus posY; kind 25 sits 10 pixels higher.
     */
    public int getTop()
    {
        if(integrityCheck8 != GateTable.values[8])
        {
            return 0;
        }
        if(kind == 25)
        {
            return (posY + GameCanvas.offsetY) - 10;
        }
        switch(direction)
        {
        case 1: // '\001'
            return posY + GameCanvas.offsetY;

        case 2: // '\002'
            return posY + GameCanvas.offsetY;

        case 3: // '\003'
            return posY + GameCanvas.offsetY;

        case 4: // '\004'
            return posY + GameCanvas.offsetY;
        }
        return -1;
    }

    /**
     * Returns 0 when its check fails, which shrinks containsPoint's box to zero width.
     */
    public int getWidth()
    {
        if(integrityCheck13 != GateTable.values[13])
        {
            return 0;
        } else
        {
            return width;
        }
    }

    public int getHeight()
    {
        if(integrityCheck10 != GateTable.values[10])
        {
            return 0;
        } else
        {
            return height;
        }
    }

    
    /**
     * Moves the animation forward by one tick. frameData holds pairs for each frame, the image
     * index and then the hold time, so a hold of 3 shows the frame for 4 calls. When the animation
     * wraps back to frame 0, actionFinished is set and stays set until setAction is called.
     */
    public void updateAnimation()
    {
        if(integrityCheck13 != GateTable.values[13])
        {
            return;
        }
        if(!visible || anim == null)
        {
            return;
        }
        // Hold counts sit at odd indices, so frame 2 reads frameData[action][5]; action must be a
        // valid row of the loaded data.
        if(frameTick < anim.frameData[action][frame * 2 + 1])
        {
            frameTick++;
        } else
        {
            frameTick = 0;
            frame++;
            // frameCounts gives the number of frames in the row, and reaching it wraps to 0.
            if(frame >= anim.frameCounts[action])
            {
                frame = 0;
                actionFinished = true;
            }
        }
    }

    
    /**
     * Renders at scroll plus position and then the damage popup; when hidden or not visible it
     * returns before anything, so the popup countdown also pauses.
     */
    public void draw(Graphics g, int scrollX, int scrollY)
    {
        if(integrityCheck10 != GateTable.values[10])
        {
            return;
        }
        if(hidden)
        {
            return;
        }
        if(!visible)
        {
            return;
        }
        screenX = scrollX + posX;
        screenY = scrollY + posY;
        // hitLeft is refreshed on each draw from the new screenX.
        hitLeft = screenX + hitOffsetX;
        switch(kind)
        {
        case 0: // '\0'
            // Animated sprites are anchored at their bottom edge, which is screenY plus height.
            anim.drawFrame(g, image, screenX, screenY + height, anim.frameData[action][frame * 2], flip);
            // While castPhase is 1, the player draws the aimed skill's cast, indexed by effectStep,
            // which rises once per drawn frame. When it passes 8 it resets to 0 and moves castPhase
            // on to 2. focusIndex (the locked target) indexes actors, so it must be a valid actor
            // slot.
            if(GameCanvas.castPhase == 1 && GameCanvas.focusIndex > 0)
            {
                switch(direction)
                {
                case 1: // '\001'
                case 2: // '\002'
                case 3: // '\003'
                case 4: // '\004'
                    effectStep++;
                    // The clip is widened to the full screen so the effect can reach past the
                    // sprite, and it is not restored afterwards.
                    g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                    // The target's side picks the layout: if posX is at most the target's posX the
                    // pieces are placed from getLeft(), otherwise from half a width or a full
                    // width to the right of it.
                    if(posX <= GameCanvas.actors[GameCanvas.focusIndex].posX)
                    {
                        // effectStep is raised before these tests, so from 0 the first drawn frame
                        // is step 1 (bitmaps[0] alone); steps 1 to 8 each draw, and step 9 draws
                        // nothing but resets the count and sets castPhase to 2.
                        if(effectStep < 2)
                        {
                            g.drawImage(GameCanvas.bitmaps[0], getLeft(), screenY, 0);
                        } else
                        if(effectStep < 3)
                        {
                            g.drawImage(GameCanvas.bitmaps[1], getLeft() - 1, screenY - 1, 0);
                        } else
                        if(effectStep < 4)
                        {
                            g.drawImage(GameCanvas.bitmaps[2], getLeft() - 3, screenY - 3, 0);
                        } else
                        if(effectStep < 5)
                        {
                            g.drawImage(GameCanvas.bitmaps[3], getLeft() - 6, screenY - 6, 0);
                        } else
                        if(effectStep < 6)
                        {
                            g.drawImage(GameCanvas.bitmaps[0], getLeft() - 6, screenY - 6, 0);
                            g.drawImage(GameCanvas.bitmaps[3], getLeft() - 6, (screenY - 6) + 10, 0);
                        } else
                        if(effectStep < 7)
                        {
                            g.drawImage(GameCanvas.bitmaps[0], getLeft() - 6, screenY - 6, 0);
                            g.drawImage(GameCanvas.bitmaps[3], getLeft() - 6, (screenY - 6) + 20, 0);
                        } else
                        if(effectStep < 8)
                        {
                            g.drawImage(GameCanvas.bitmaps[0], getLeft() - 6, screenY - 6, 0);
                            g.drawImage(GameCanvas.bitmaps[1], getLeft() - 6, (screenY - 6) + 10, 0);
                            g.drawImage(GameCanvas.bitmaps[3], getLeft(), (screenY - 6) + 25, 0);
                        } else
                        if(effectStep < 9)
                        {
                            g.drawImage(GameCanvas.bitmaps[0], getLeft(), (screenY - 6) + 7, 0);
                            g.drawImage(GameCanvas.bitmaps[1], getLeft(), ((screenY - 6) + 10) + 7, 0);
                            g.drawImage(GameCanvas.bitmaps[3], getLeft() + 6, (screenY - 6) + 30, 0);
                        } else
                        {
                            effectStep = 0;
                            GameCanvas.castPhase = 2;
                        }
                    } else
                    if(effectStep < 2)
                    {
                        g.drawImage(GameCanvas.bitmaps[0], getLeft() + (width >> 1), screenY, 0);
                    } else
                    if(effectStep < 3)
                    {
                        g.drawImage(GameCanvas.bitmaps[1], (getLeft() + (width >> 1)) - 1, screenY - 1, 0);
                    } else
                    if(effectStep < 4)
                    {
                        g.drawImage(GameCanvas.bitmaps[2], (getLeft() + (width >> 1)) - 3, screenY - 3, 0);
                    } else
                    if(effectStep < 5)
                    {
                        g.drawImage(GameCanvas.bitmaps[3], (getLeft() + (width >> 1)) - 6, screenY - 6, 0);
                    } else
                    if(effectStep < 6)
                    {
                        g.drawImage(GameCanvas.bitmaps[0], getLeft() + width, screenY - 6, 0);
                        g.drawImage(GameCanvas.bitmaps[3], getLeft() + width + 6, (screenY - 6) + 10, 0);
                    } else
                    if(effectStep < 7)
                    {
                        g.drawImage(GameCanvas.bitmaps[0], getLeft() + width + 12, (screenY - 6) + 5, 0);
                        g.drawImage(GameCanvas.bitmaps[3], getLeft() + width + 7, (screenY - 6) + 17, 0);
                    } else
                    if(effectStep < 8)
                    {
                        g.drawImage(GameCanvas.bitmaps[0], getLeft() + width, screenY - 6, 0);
                        g.drawImage(GameCanvas.bitmaps[1], getLeft() + width, (screenY - 6) + 10, 0);
                        g.drawImage(GameCanvas.bitmaps[3], getLeft() + width, (screenY - 6) + 25, 0);
                    } else
                    if(effectStep < 9)
                    {
                        g.drawImage(GameCanvas.bitmaps[0], getLeft() + width, (screenY - 6) + 7, 0);
                        g.drawImage(GameCanvas.bitmaps[1], getLeft() + width, ((screenY - 6) + 10) + 7, 0);
                        g.drawImage(GameCanvas.bitmaps[3], (getLeft() + width) - 6, (screenY - 6) + 30, 0);
                    } else
                    {
                        effectStep = 0;
                        GameCanvas.castPhase = 2;
                    }
                    break;
                }
            }
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 4: // '\004'
        case 5: // '\005'
        case 6: // '\006'
        case 7: // '\007'
        case 8: // '\b'
        case 9: // '\t'
        case 11: // '\013'
        case 19: // '\023'
            // Same bottom-anchored drawing as kind 0, without the cast effect.
            anim.drawFrame(g, image, screenX, screenY + height, anim.frameData[action][frame * 2], flip);
            break;

        case 10: // '\n'
        case 12: // '\f'
        case 13: // '\r'
        case 14: // '\016'
        case 15: // '\017'
        case 16: // '\020'
        case 17: // '\021'
        case 18: // '\022'
        case 20: // '\024'
            // The clip is set to the image bounds and left that way, so later drawing is clipped
            // unless it sets its own clip.
            g.setClip(screenX, screenY, width, height);
            g.drawImage(image, screenX, screenY, 0);
            break;


        case 21: // '\025'
        case 22: // '\026'
        case 23: // '\027'
        case 24: // '\030'
        case 25: // '\031'
        case 26: // '\032'
        case 27: // '\033'
        case 28: // '\034'
        case 29: // '\035'
            anim.drawFrame(g, image, screenX, screenY + height, anim.frameData[action][frame * 2], flip);
            break;

        default:
            break;
        }
        if(popupTimer > 0)
        {
            // The popup position is captured only when the timer reads 20, so a timer started at
            // another value draws at the previous popupX and popupY.
            if(popupTimer == 20)
            {
                popupY = screenY;
                popupX = screenX;
            }
            // With the timer at 1 nothing is drawn, since 1 / 2 is 0 and index -1 would be out of
            // range; the timer still counts down to 0.
            if(popupTimer / 2 > 0)
            {
                // Actor id 0 draws its damage with number1Image, and every other id with
                // numberImage.
                GameCanvas.drawNumber(g, String.valueOf(damage), id != 0 ? GameCanvas.numberImage : GameCanvas.number1Image, popupX, popupY + floatOffsets[popupTimer / 2 - 1]);
            }
            popupTimer--;
        }
    }

    /**
     * Moves only while the place in the view stays inside the given bounds, then shifts position
     * by amount. Directions 1 and 2 check viewY and shift posY, and directions 3 and 4 check viewX
     * and shift posX. The bounds for directions 1 and 2 also count height.
     */
    public void moveWithin(int dir, int minViewX, int minViewY, int maxViewX, int maxViewY, int step, int amount)
    {
        if(integrityCheck8 != GateTable.values[8])
        {
            return;
        }
        switch(dir)
        {
        case 1: // '\001'
            // With maxViewY 200, step 4 and height 38, moving in direction 1 is allowed while
            // viewY is below 154.
            if(viewY < maxViewY - 2 * step - height)
            {
                viewY += step;
                // step moves the view coordinate and amount moves the position; both happen only
                // when the bound allows.
                shift(dir, amount);
            }
            break;

        case 2: // '\002'
            // Direction 2 needs viewY + height above minViewY + step; with minViewY 0, step 4 and
            // height 38 it stops once viewY is -34 or less.
            if(viewY + height > minViewY + step)
            {
                viewY -= step;
                shift(dir, amount);
            }
            break;

        case 3: // '\003'
            // Unlike direction 1, this bound ignores size: with maxViewX 200 and step 4, moving
            // stops once viewX reaches 192.
            if(viewX < maxViewX - 2 * step)
            {
                viewX += step;
                shift(dir, amount);
            }
            break;

        case 4: // '\004'
            // Keeps a margin of two steps on the left: with minViewX 0 and step 4 it moves while
            // viewX is above 8.
            if(viewX > minViewX + 2 * step)
            {
                viewX -= step;
                shift(dir, amount);
            }
            break;
        }
    }

    /**
     * Adds amount to posY for 1 and to posX for 3, and subtracts it for 2 and 4; other directions
     * and a failed check leave the position unchanged, and no bounds are checked here.
     */
    public void shift(int dir, int amount)
    {
        if(integrityCheck11 != GateTable.values[11])
        {
            return;
        }
        switch(dir)
        {
        case 1: // '\001'
            posY += amount;
            break;

        case 2: // '\002'
            posY -= amount;
            break;

        case 3: // '\003'
            posX += amount;
            break;

        case 4: // '\004'
            posX -= amount;
            break;
        }
    }

    /**
     * Tests a screen point against the body box from getLeft and getTop with edges inside, so a
     * box of width 12 starting at 44 accepts x from 44 to 56, which is 13 columns.
     */
    public boolean containsPoint(int x, int y)
    {
        if(integrityCheck10 != GateTable.values[10])
        {
            return false;
        }
        return x >= getLeft() && y >= getTop() && x <= getLeft() + getWidth() && y <= getTop() + getHeight();
    }

    /**
     * Tests a point in position coordinates, not screen ones, against the table hitbox with edges
     * included; hitOffsetX already holds the half-width shift from the constructor.
     */
    public boolean hitsHitbox(int x, int y)
    {
        if(integrityCheck8 != GateTable.values[8])
        {
            return false;
        }
        return x >= posX + hitOffsetX && y >= posY + hitOffsetY && x <= posX + hitOffsetX + hitWidth && y <= posY + hitOffsetY + hitHeight;
    }

    /**
     * Tests a point in position coordinates against the uncentred width-by-height box starting at
     * posX and posY, edges included.
     */
    public boolean containsTouch(int x, int y)
    {
        if(integrityCheck9 != GateTable.values[9])
        {
            return false;
        }
        return x >= posX && y >= posY && x <= posX + width && y <= posY + height;
    }

    /**
     * Only direction 3 faces left (-1); every other value faces right.
     */
    public void setDir(int dir)
    {
        // When the check fails, direction and flip both stay unchanged.
        if(integrityCheck8 != GateTable.values[8])
        {
            return;
        }
        // direction is a byte, so the value is narrowed; values 1 to 4 fit unchanged.
        direction = (byte)dir;
        if(direction == 3)
        {
            flip = -1;
        } else
        {
            flip = 1;
        }
    }

    /**
     * Faces the opposite direction: 1 gives 2, 2 gives 1, 3 gives 4 and 4 gives 3. Any other
     * value changes nothing.
     */
    public void turnAround(int dir)
    {
        if(integrityCheck9 != GateTable.values[9])
        {
            return;
        }
        switch(dir)
        {
        case 1: // '\001'
            setDir(2);
            break;

        case 2: // '\002'
            setDir(1);
            break;

        case 3: // '\003'
            setDir(4);
            break;

        case 4: // '\004'
            setDir(3);
            break;
        }
    }

    /**
     * Draws the region (sx, sy, sw, sh) of img at (x, y) with the given anchor, scaled by the
     * decimal factor in scale (for example "0.5") without floating point, nearest pixel.
     * processAlpha is passed on to Image.createRGBImage.
     */
    public static void drawScaled(Graphics g, Image img, boolean processAlpha, String scale, int sx, int sy, int sw, int sh, int x, int y, int anchor)
    {
        int num = 0;
        int den = 1;
        boolean fraction = false;
        // Digits build num, and each digit after the point multiplies den by 10, so "0.5" gives
        // 5/10, "1.25" gives 125/100 and "2" gives 2/1.
        for(int i = 0; i < scale.length(); i++)
        {
            char c = scale.charAt(i);
            if(c == '.')
            {
                fraction = true;
            } else
            {
                num = num * 10 + (c - '0');
                if(fraction)
                {
                    den *= 10;
                }
            }
        }
        // With sw 40 and "0.5" the output is 20 pixels wide; integer division rounds down.
        int w = (sw * num) / den;
        int h = (sh * num) / den;
        // Returns when the scaled size is zero, which also happens for a scale of "0", so the loop
        // below never divides by a zero num.
        if(w <= 0 || h <= 0)
        {
            return;
        }
        // Copies only the source region into a new array on each call; scanlength sw keeps its
        // rows packed.
        int[] src = new int[sw * sh];
        img.getRGB(src, 0, sw, sx, sy, sw, sh);
        int[] dst = new int[w * h];
        for(int j = 0; j < h; j++)
        {
            for(int i = 0; i < w; i++)
            {
                // Nearest-pixel lookup: output (i, j) reads source (i * den / num, j * den / num),
                // so at "0.5" column 3 reads column 6 and at "2" it reads column 1.
                dst[j * w + i] = src[((j * den) / num) * sw + (i * den) / num];
            }
        }
        // A new image is built on every call, so the cost grows with the output size each time it
        // is drawn.
        g.drawImage(Image.createRGBImage(dst, w, h, processAlpha), x, y, anchor);
    }
}
