import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws whichever screen currentScreen selects. paint() is one switch on that code,
 * and several of its static fields (frameCounter, menuTimer, scrollLimit, scrollSpeed, focusIndex)
 * carry state from one frame to the next, so whoever switches screens must leave them in the state
 * the target screen expects.
 */
public class GameCanvas extends Canvas implements Runnable {
	public int bonusB;
	public int bonusC;
	public String[] labelTexts;
	public int posY;
	public int animRow;
	public int anchorX;
	public int menuValue;
	public byte modeFlag;
	private String nameText;
	private byte stepSize;
	private byte stepCount;
	private byte spacing;
	private byte padding;
	public static Image splashImage;
	public int unitPrice;
	private Image secondPotionImage;
	private int[] itemCounts;
	public byte[] skillKeys;
	private Image equipmentImage;
	private Image overlayImage;
	private Image noIcon;
	public byte actionUp;
	public byte actionDown;
	public byte actionLeft;
	public byte actionRight;
	public byte actionFire;
	public byte actionMenu;
	private int[] keyNumbers;
	public boolean inputLocked;
	public byte[][] slotTable;
	public int hintSpacing;
	public int attackFrame;
	private byte selectedCell;
	public static byte[] activeBlock;
	public byte[] chestIds;
	public int cursorCol;
	public byte lineChars;
	private boolean needsRefresh;
	private byte inputCode;
	public boolean rainOn;
	public String[] splitLabels;
	public int[] splitStarts;
	public int[] startRows;
	public int[] animFrames2;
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
					if (effects[i] != null && effects[i].tag >= 0) {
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
						advanceCursor(skullAnimation);
					}
				}

				for (int i = 0; i < effectCount; i++) {
					if (effects[i] != null && effects[i].tag < 0) {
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
					drawText(graphics, currentScript,
							screenWidth - currentScript.length() * charWidth >> 1,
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
						setPhase(3);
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
					if (backRequested) {
						menuY -= 5;
					} else if (blockedUp) {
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

							if (animFrames2 != null) {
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
								// index 1 when animFrames2 has a second entry.
								if (animFrames2.length > 1) {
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

							if (animFrames2 != null) {
								// On that last page a word is drawn either whole, when it starts
								// on this page (animFrames2 0), or as the tail of a word that
								// wrapped from the previous page (animFrames2 2).
								if (animFrames2[0] == 0 && startRows[0] / 2 == pageIndex) {
									drawText(graphics, splitLabels[0], textX
											+ (splitStarts[0] - startRows[0] * lineChars)
											* charWidth, screenHeight
											- 2 * lineHeight - 8, 0, 389595);
								} else if (animFrames2[0] == 2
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

								if (animFrames2.length > 1) {
									if (animFrames2[1] == 0 && startRows[1] / 2 == pageIndex) {
										drawText(graphics, splitLabels[1], textX
												+ (splitStarts[1] - startRows[1] * lineChars)
												* charWidth, screenHeight
												- 2 * lineHeight - 8, 0, 389595);
									} else if (animFrames2[1] == 2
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

						if (animFrames2 != null) {
							// A word's page is startRows / 2, and its row on that page is
							// startRows % 2 (0 = top row, 1 = bottom row).
							if (startRows[0] / 2 == pageIndex) {
								if (animFrames2[0] == 0) {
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
								} else if (animFrames2[0] == 1) {
									// Word wraps from the first line onto the second
									drawText(graphics, splitLabels[0].substring(0, lineChars
											- (splitStarts[0] - startRows[0] * lineChars)), textX
											+ (splitStarts[0] - startRows[0] * lineChars)
											* charWidth, screenHeight
											- 2 * lineHeight - 8, 0, 389595);
									drawText(graphics, splitLabels[0].substring(lineChars
											- (splitStarts[0] - startRows[0] * lineChars)), textX,
											screenHeight - lineHeight - 8, 0, 389595);
								} else if (animFrames2[0] == 2) {
									// animFrames2 2 means the word starts on the bottom row. Only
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
							} else if (startRows[0] / 2 + 1 == pageIndex && animFrames2[0] == 2) {
								// The next page shows the tail of a word that wrapped from the
								// bottom row of the previous page.
								drawText(graphics, splitLabels[0]
										.substring(lineChars - (splitStarts[0] - startRows[0]
										* lineChars)), textX, screenHeight
										- 2 * lineHeight - 8, 0, 389595);
							}

							if (animFrames2.length > 1) {
								if (startRows[1] / 2 == pageIndex) {
									if (animFrames2[1] == 0) {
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
									} else if (animFrames2[1] == 1) {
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
									} else if (animFrames2[1] == 2) {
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
										&& animFrames2[1] == 2) {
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
						adjustStat();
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
					setPhase(3);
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
						setPhase(3);
						loadText(soundManager, "/gm1.s");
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
						setPhase(3);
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
				// Slots 0 and 1 are the two ingredients from chestIds, and slots 2–5 are four bag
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
				byte[] chests = chestIds;

				drawPanel(graphics, startX, startY, screenWidth - 2 * startX, 131, false);

				// The prompt and soft-key label appear only when both ingredient slots hold an
				// item.
				if (chestIds[0] > 0 && chestIds[1] > 0) {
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
					if (i < 2 && chests[i] >= 1 || i >= 2 && bagItems[i - 2] >= 1) {
						byte itemId;
						if (i < 2 && chests[i] >= 1) {
							itemId = chests[i];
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
					drawBackdrop(graphics, 2);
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

				// messages[menuIndex] is the title above the preview box.
				drawText(graphics, messages[menuIndex], screenWidth - 4 * charWidth >> 1, startY
						- lineHeight - 2, 0, palette[2]);

				drawPanel(graphics, startX, startY, screenWidth - 2 * startX, 106, false);
				graphics.drawImage(equipmentImage, startX + 3, startY + 3, 0);

				// The preview sprite uses the player's sprite sheet and advances one step on each
				// frame this screen is drawn.
				sprites[0].drawFrame(graphics, player.image, screenWidth - 30 >> 1, 120,
						sprites[0].frameData[sprites[0].sequence][sprites[0].frame * 2], 1);
				advanceCursor(sprites[0]);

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
				drawBackdrop(graphics, 1);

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
				if (backRequested) {
					textY -= 3;
				} else if (blockedUp) {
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
				// skillKeys[menuIndex] indexes keyNumbers, and the digit drawn is the key bound
				// to this skill.
				drawNumber(graphics, "" + keyNumbers[skillKeys[menuIndex]], numberImage, iconX + 9 + 13,
						iconY + 9 + 13);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				int nameOffset = 0;
				// messages holds two sets of five skill names. isMale selects the first set
				// (offset 0), otherwise names come from offset 5.
				if (!isMale) {
					nameOffset = 5;
				}
				drawText(graphics, messages[menuIndex + nameOffset], (screenWidth - 4 * charWidth) / 2,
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
								screenHeight - 3 * hintSpacing + 5, 17);
						graphics.drawString("\u8bbe\u7f6e\u6b64\u6280\u80fd\u952e\u4f4d\u754c\u9762", screenWidth >> 1,
								screenHeight - 4 * hintSpacing + 5, 17);
					} else {
						graphics.drawString("\u6309\u5de6\u53f3\u952e\u9009\u62e9", screenWidth >> 1,
								screenHeight - 3 * hintSpacing + 5, 17);
						graphics.drawString("\u6309\u201c\u8bbe\u7f6e\u201d\u786e\u5b9a", screenWidth >> 1,
								screenHeight - 4 * hintSpacing + 5, 17);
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
				drawNumber(graphics, "" + keyNumbers[skillKeys[menuIndex]], numberImage, iconX + 9 + 13,
						iconY + 9 + 13);
				graphics.setClip(0, 0, screenWidth, screenHeight);
				int nameOffset = 0;
				if (!isMale) {
					nameOffset = 5;
				}
				graphics.setColor(16777215);
				graphics.drawString(messages[menuIndex + nameOffset], screenWidth >> 1, iconY + 42, 17);
				drawPanel(graphics, marginX, 77, screenWidth - 2 * marginX, 40, false);
				graphics.setColor(16777215);
				String description = null;
				switch (menuIndex + nameOffset) {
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
								+ messages[menuIndex + nameOffset - 1], screenWidth >> 1, 125, 17);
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
				// On the first frame (needsRefresh false) a random tip from labels is wrapped to
				// screenWidth - 10 and textY reset to 5. A null dialogLines triggers the same pick
				// again.
				if (!needsRefresh) {
					textY = 5;
					dialogLines = wrapText(labels[randomInt(16)], screenWidth - 10, textFont, '\n');
					needsRefresh = true;
				}
				if (dialogLines == null) {
					dialogLines = wrapText(labels[randomInt(16)], screenWidth - 10, textFont, '\n');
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
				drawBackdrop(graphics, 4);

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
				drawBackdrop(graphics, menuIndex);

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

				drawBackdrop(graphics, 3);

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

					if (backRequested) {
						menuY -= 5;
					} else if (blockedUp) {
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
				drawGameEnd(graphics, 0, 2);
				break;

			case 43:
				drawGameEnd(graphics, 1, 2);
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
				drawBackdrop(graphics, 4);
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
				drawBackdrop(graphics, 4);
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
				// finishEnding() runs.
				if (scrollState == 2 && !drawFade(graphics, false)) {
					scrollState = 0;
					scrollOffset = 0;
					cachedImages = null;
					finishEnding();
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

				if (backRequested) {
					textY -= 3;
				} else if (blockedUp) {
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
	private void adjustStat() {
		player.hp = player.maxHp;
	}
}
