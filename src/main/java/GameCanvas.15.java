import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Canvas that owns the tile map, the actors and effects on it, the scroll offsets and the modal
 * message and quest screens.
 */
public class GameCanvas extends Canvas implements Runnable {
  public int bonusA;
  public int extraCount;
  public byte gridX;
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
    if (guardKey3 != GuardTable.keys[3]) return;
    if (actor != null && actor.visible) {
      switch (actor.direction) {
        case 1:
          actor.travelX -= amount;
          actor.posY -= amount;
          break;
        case 2:
          actor.travelX += amount;
          actor.posY += amount;
          break;
        case 3:
          actor.travelY -= amount;
          actor.posX -= amount;
          break;
        case 4:
          actor.travelY += amount;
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
  public boolean isEdgeVisible(int dir) {
    if (guardKey4 != GuardTable.keys[4]) return false;
    int centerX = player.travelY + player.width / 2;
    int centerY = player.travelX + player.height / 2;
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
    if (isEdgeVisible(dir)) {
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
    fallbackLoader = null;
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
        setPhase(4);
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
    setPhase(4);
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
}
