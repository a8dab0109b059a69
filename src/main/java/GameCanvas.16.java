import com.nokia.mid.ui.DirectUtils;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public class GameCanvas extends Canvas implements Runnable {
	public byte moveCount;
	public Image barCap;
	public int sceneIndex;
	public int sceneMode;
	private byte settingByte;
	private byte optionByte;
	public int pendingDx;
	public int pendingDy;
	public int step;
	public byte screenCode;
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
	public int selectIndex;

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
				setPhase(4);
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
	public void addParticle(int id, int count, int dur) {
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
	 * Each show* method stores the pending offsets and target screen first, then calls
	 * setPhase(4), so the next phase sees them already set.
	 */
	private void showMessage(int dx, int dy, int step) {
		if (guardKey4 != GuardTable.table[4]) return;
		dirty = true;
		pendingDx = dx;
		pendingDy = dy;
		this.step = step;
		currentScreen = 107;
		setPhase(4);
	}

	private void showPrompt(int dx, int dy) {
		if (guardKey1 != GuardTable.table[1]) return;
		dirty = true;
		pendingDx = dx;
		pendingDy = dy;
		currentScreen = 108;
		setPhase(4);
	}

	/**
	 * Same stance-to-facing and frame mapping as in spawnActor; kind values outside 1 to 4 leave
	 * facing and frame unchanged.
	 */
	private void setDirection(int actorId, String messageText) {
		if (guardKey4 != GuardTable.table[4]) return;
		findActorById(actorId).direction = (byte)directionFromKey(messageText);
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
	private void setMotion(int actorIndex, int xOffset, int endX, int speed, int motion) {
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

	private void showScene(int mapIndex, int dx, int dy, int mode) {
		if (guardKey5 != GuardTable.table[5]) return;
		sceneMode = mode;
		dirty = true;
		sceneIndex = mapIndex;
		pendingDx = dx;
		pendingDy = dy;
		currentScreen = -26;
		setPhase(4);
	}

	/**
	 * pendingMoves is raised first, so the n-th call writes slot n-1. Slots fill in call order and
	 * stay pending until commitRecords.
	 */
	private void addRecord(int actorId, int x, int y, int dir) {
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
	private void commitRecords() {
		if (guardKey3 != GuardTable.table[3]) return;
		moveCount = pendingMoves;
		dirty = true;
		committed = true;
		currentScreen = -30;
		setPhase(4);
	}

	/**
	 * Offsets go back to 0 first, so the camera walks from the origin in 3-pixel steps. E.g. width
	 * 10 with tileWidth 16 is 160 pixels, which takes 54 calls.
	 */
	public void rebuildLayout(int width, int height) {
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
		fallbackLoader = null;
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
			loadScript("损失" + loss + "经验，" + player.level * 100 + "金钱");
		}
		// stages[2].value selects the image set. Some sets skip indexes, and those slots stay null.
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
			// Only when stages[0].value is 38 do flags in stages 12 to 16 hide actors 1 to 5, one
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
		selectIndex = 0;
		stages[8].value = 0;
		stages[25].value = 0;
		currentScreen = 6;
		// The track is changed only when it differs, so the music that is already playing does not
		// restart.
		if (currentTrack != getActorKind()) {
			setMusicTrack(getActorKind());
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
	private void drawLoadingBar(Graphics g) {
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

}
