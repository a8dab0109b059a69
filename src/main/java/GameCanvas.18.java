import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {
	private Screen host;
	private byte[] stateFlags;
	public byte[] bag;
	public int gridY;
	public boolean attacking;
	private byte turnFlag;
	/**
	 * chestIds, chestCounts and chestDurability are parallel, indexed by slot 0 or 1; an id of 0
	 * marks an empty slot.
	 */
	public byte[] chestCounts;
	public byte[] chestDurability;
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
			animFrames2 = new int[count];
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
				animFrames2[0] = 0;
			} else if (startRows[0] % 2 == 0) {
				animFrames2[0] = 1;
			} else {
				animFrames2[0] = 2;
			}
			if (count == 2) {
				if (startRows[1] == endRows[1]) {
					animFrames2[1] = 0;
				} else if (startRows[1] % 2 == 0) {
					animFrames2[1] = 1;
				} else {
					animFrames2[1] = 2;
				}
			}
		}
		// The full-width colon is one char, which the + 1 in the offsets above relies on.
		dialogLines = wrapText(name + '：' + msg, screenWidth - 10, textFont, '\n');
		currentScreen = 8;
		inputCode = (byte) labelType;
		setPhase(4);
	}

	public void setPhase(int scr) {
		if (guardKey5 != GuardTable.values[5]) return;
		gameState = scr;
	}

	public void handleKey(int keyState) {
		if (guardKey4 != GuardTable.values[4]) return;
		currentScreen = (byte) keyState;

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

	private void refreshBagIcons(int startCol) {
		if (guardKey2 != GuardTable.values[2]) return;
		// Copies activeBlock.length entries from startCol on; startCol plus that length must not
		// exceed bagIds.length.
		for (int i = 0; i < activeBlock.length; i++) {
			activeBlock[i] = bagIds[startCol + i];
		}
	}

	private void refreshBagList(int startCol) {
		if (guardKey1 != GuardTable.values[1]) return;
		// Same rule against bagItems.length.
		for (int i = 0; i < bagItems.length; i++) {
			bagItems[i] = bagIds[startCol + i];
		}
	}

	private void refreshStorageIcons(int startCol) {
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
		// Sized 2, so chestIds must have two slots. Ids 26..29 give 2, 30..31 give 3, 32..33 give
		// 4. index ends on the slot holding such an id, and slot 1 - index is its target.
		byte[] chestDoorStatus = new byte[2];
		byte index = 0;
		for (byte i = 0; i < chestIds.length; i++) {
			if (chestIds[i] >= 26 && chestIds[i] <= 33) {
				if (chestIds[i] <= 29) {
					chestDoorStatus[i] = 2;
				} else if (chestIds[i] <= 31) {
					chestDoorStatus[i] = 3;
				} else {
					chestDoorStatus[i] = 4;
				}
				index = i;
			}
		}
		// exactly one of the two ids has to be in the 26..33 range
		if (chestIds[0] == 0 || chestIds[1] == 0 || chestDoorStatus[0] > 0 && chestDoorStatus[1] > 0 ||
				chestDoorStatus[0] <= 0 && chestDoorStatus[1] <= 0) {
			// Every outcome stores currentScreen in returnState before showPopup.
			returnState = currentScreen;
			showPopup(8);
			return;
		}
		// itemStats is indexed by id - 1, so ids start at 1. The target is refused when its stat
		// [0] is 3, or 0 against ids 32..33, or 1 against ids 30..31. Both slots stay as they are.
		boolean pierceDoor = itemStats[chestIds[1 - index] - 1][0] == 3 ||
				itemStats[chestIds[1 - index] - 1][0] == 0 && chestDoorStatus[index] == 4 ||
				itemStats[chestIds[1 - index] - 1][0] == 1 && chestDoorStatus[index] == 3;
		if (pierceDoor) {
			returnState = currentScreen;
			showPopup(27);
			return;
		}
		// Read before any remapping below, so a change made this turn does not affect it.
		boolean hitWeakPoint = isScoringTile(chestCounts[1 - index]);
		int weakPointLevel = 0;
		turnFlag = 0;
		// Counts form two bands, 10..24 and 25..39, the second equal to the first plus 15. Each
		// band has levels 1 to 4 of 4, 6, 4 and 1 values, and anything outside both is level 0.
		// Example: 12 and 27 are both level 1.
		if (chestCounts[1 - index] > 9 && chestCounts[1 - index] < 14 ||
				chestCounts[1 - index] > 24 && chestCounts[1 - index] < 29) {
			weakPointLevel = 1;
		} else if (chestCounts[1 - index] > 13 && chestCounts[1 - index] < 20 ||
				chestCounts[1 - index] > 28 && chestCounts[1 - index] < 35) {
			weakPointLevel = 2;
		} else if (chestCounts[1 - index] > 19 && chestCounts[1 - index] < 24 ||
				chestCounts[1 - index] > 34 && chestCounts[1 - index] < 39) {
			weakPointLevel = 3;
		} else if (chestCounts[1 - index] == 24 || chestCounts[1 - index] == 39) {
			weakPointLevel = 4;
		}
		// In every case a refusal breaks out before the clearing at the end, so the played slot is
		// kept. Only a roll clears it.
		switch (chestIds[index]) {
			case 26: {
				if (chestDurability[1 - index] >= 5) {
					returnState = currentScreen;
					showPopup(27);
					break;
				} else {
					// randomInt(10) gives 0..9, so the == 11 alternative never matches. Rolls 0,
					// 2, 3, 4, 6, 8 and 9 pass, 7 in 10. Roll 7 adds an eighth when isScoringTile
					// accepts the target's durability.
					int dodgeRoll = randomInt(10);
					boolean isDodged = dodgeRoll % 2 == 0 || dodgeRoll % 3 == 0;
					isDodged = isDodged || (isScoringTile(chestDurability[1 - index]) ? dodgeRoll == 7 : dodgeRoll == 11);
					if (isDodged) {
						chestDurability[1 - index]++;
						returnState = currentScreen;
						showPopup(10);
					} else {
						returnState = currentScreen;
						showPopup(9);
					}
				}
				chestDurability[index] = 0;
				chestIds[index] = 0;
				chestCounts[index] = 0;
				break;
			}
			case 27: {
				// Rolls only for durability 5 to 7. Success raises it by one, failure lowers it by
				// one.
				if (chestDurability[1 - index] >= 8) {
					returnState = currentScreen;
					showPopup(28);
					break;
				} else if (chestDurability[1 - index] <= 4) {
					returnState = currentScreen;
					showPopup(27);
					break;
				} else {
					int dodgeRoll = randomInt(10);
					// Rolls 0, 3, 6 and 9 pass, 4 in 10; hitWeakPoint adds roll 7 for 5 in 10.
					boolean isDodged = dodgeRoll % 3 == 0;
					isDodged = isDodged || (hitWeakPoint ? dodgeRoll == 7 : dodgeRoll == 11);
					if (isDodged) {
						chestDurability[1 - index]++;
						returnState = currentScreen;
						showPopup(10);
					} else {
						chestDurability[1 - index]--;
						returnState = currentScreen;
						showPopup(9);
					}
				}
				chestDurability[index] = 0;
				chestIds[index] = 0;
				chestCounts[index] = 0;
				break;
			}
			case 28: {
				// Cases 28 to 33 share one shape. A count already in the case's own set is refused
				// with popup 29. Otherwise a passed roll moves the count to a value in that set.
				// Example: case 28 takes 12 to 16, and isScoringTile holds 16.
				if (isScoringTile(chestCounts[1 - index])) {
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
							if (itemStats[chestIds[1 - index] - 1][0] == 0) {
								chestCounts[1 - index] = 10;
							} else {
								chestCounts[1 - index] = 25;
							}
						} else if (weakPointLevel == 1) {
							if (chestCounts[1 - index] == 11) {
								chestCounts[1 - index] = 14;
							} else if (chestCounts[1 - index] == 12) {
								chestCounts[1 - index] = 16;
							} else if (chestCounts[1 - index] == 13) {
								chestCounts[1 - index] = 15;
							} else if (chestCounts[1 - index] == 26) {
								chestCounts[1 - index] = 29;
							} else if (chestCounts[1 - index] == 27) {
								chestCounts[1 - index] = 31;
							}
							// Checked after the chain, but no result of the chain is 28, so at
							// most one mapping applies.
							if (chestCounts[1 - index] == 28) {
								chestCounts[1 - index] = 30;
							}
						} else if (weakPointLevel == 2) {
							if (chestCounts[1 - index] == 19 || chestCounts[1 - index] == 34) {
								chestCounts[1 - index] += 4;
							} else if (chestCounts[1 - index] == 17 || chestCounts[1 - index] == 18 ||
									chestCounts[1 - index] == 32 || chestCounts[1 - index] == 33) {
								chestCounts[1 - index] += 3;
							}
						} else if (weakPointLevel == 3) {
							if (itemStats[chestIds[1 - index] - 1][0] == 0) {
								chestCounts[1 - index] = 24;
							} else {
								chestCounts[1 - index] = 39;
							}
						}
						returnState = currentScreen;
						showPopup(10);
					}
				}
				chestDurability[index] = 0;
				chestIds[index] = 0;
				chestCounts[index] = 0;
				break;
			}
			case 29: {
				if (isBonusTile(chestCounts[1 - index])) {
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
							if (itemStats[chestIds[1 - index] - 1][0] == 0) {
								chestCounts[1 - index] = 11;
							} else {
								chestCounts[1 - index] = 26;
							}
						} else if (weakPointLevel == 1) {
							if (chestCounts[1 - index] == 10) {
								chestCounts[1 - index] = 14;
							} else if (chestCounts[1 - index] == 12) {
								chestCounts[1 - index] = 18;
							} else if (chestCounts[1 - index] == 13) {
								chestCounts[1 - index] = 17;
							} else if (chestCounts[1 - index] == 25) {
								chestCounts[1 - index] = 29;
							} else if (chestCounts[1 - index] == 27) {
								chestCounts[1 - index] = 33;
							}
							// Same as above: no earlier result is 28.
							if (chestCounts[1 - index] == 28) {
								chestCounts[1 - index] = 32;
							}
						} else if (weakPointLevel == 2) {
							if (chestCounts[1 - index] == 19 || chestCounts[1 - index] == 34) {
								chestCounts[1 - index] += 3;
							} else if (chestCounts[1 - index] == 15 || chestCounts[1 - index] == 16 ||
									chestCounts[1 - index] == 30 || chestCounts[1 - index] == 31) {
								chestCounts[1 - index] += 5;
							}
						} else if (weakPointLevel == 3) {
							if (itemStats[chestIds[1 - index] - 1][0] == 0) {
								chestCounts[1 - index] = 24;
							} else {
								chestCounts[1 - index] = 39;
							}
						}
						returnState = currentScreen;
						showPopup(10);
					}
				}
				chestDurability[index] = 0;
				chestIds[index] = 0;
				chestCounts[index] = 0;
				break;
			}
			case 30: {
				if (isWallTile(chestCounts[1 - index])) {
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
							chestCounts[1 - index] = 12;
						} else if (weakPointLevel == 1) {
							if (chestCounts[1 - index] == 10) {
								chestCounts[1 - index] = 16;
							} else if (chestCounts[1 - index] == 11) {
								chestCounts[1 - index] = 18;
							} else if (chestCounts[1 - index] == 13) {
								chestCounts[1 - index] = 19;
							}
						} else if (weakPointLevel == 2) {
							if (chestCounts[1 - index] == 14) {
								chestCounts[1 - index] = 21;
							} else if (chestCounts[1 - index] == 15) {
								chestCounts[1 - index] = 23;
							} else if (chestCounts[1 - index] == 17) {
								chestCounts[1 - index] = 22;
							}
						} else if (weakPointLevel == 3) {
							if (itemStats[chestIds[1 - index] - 1][0] == 0) {
								chestCounts[1 - index] = 24;
							}
						}
						returnState = currentScreen;
						showPopup(10);
					}
				}
				chestDurability[index] = 0;
				chestIds[index] = 0;
				chestCounts[index] = 0;
				break;
			}
			case 31: {
				if (isLockedTile(chestCounts[1 - index])) {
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
							chestCounts[1 - index] = 13;
						} else if (weakPointLevel == 1) {
							if (chestCounts[1 - index] == 10) {
								chestCounts[1 - index] = 15;
							} else if (chestCounts[1 - index] == 11) {
								chestCounts[1 - index] = 17;
							} else if (chestCounts[1 - index] == 13) {
								chestCounts[1 - index] = 19;
							}
						} else if (weakPointLevel == 2) {
							if (chestCounts[1 - index] == 14) {
								chestCounts[1 - index] = 20;
							} else if (chestCounts[1 - index] == 16) {
								chestCounts[1 - index] = 23;
							} else if (chestCounts[1 - index] == 18) {
								chestCounts[1 - index] = 22;
							}
						} else if (weakPointLevel == 3) {
							if (itemStats[chestIds[1 - index] - 1][0] == 0) {
								chestCounts[1 - index] = 24;
							}
						}
						returnState = currentScreen;
						showPopup(10);
					}
				}
				chestDurability[index] = 0;
				chestIds[index] = 0;
				chestCounts[index] = 0;
				break;
			}
			case 32: {
				if (hasHealthEffect(chestCounts[1 - index])) {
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
							chestCounts[1 - index] = 27;
						} else if (weakPointLevel == 1) {
							if (chestCounts[1 - index] == 25) {
								chestCounts[1 - index] = 31;
							} else if (chestCounts[1 - index] == 26) {
								chestCounts[1 - index] = 33;
							} else if (chestCounts[1 - index] == 28) {
								chestCounts[1 - index] = 34;
							}
						} else if (weakPointLevel == 2) {
							if (chestCounts[1 - index] == 29) {
								chestCounts[1 - index] = 36;
							} else if (chestCounts[1 - index] == 30) {
								chestCounts[1 - index] = 38;
							} else if (chestCounts[1 - index] == 32) {
								chestCounts[1 - index] = 37;
							}
						} else if (weakPointLevel == 3) {
							chestCounts[1 - index] = 39;
						}
						returnState = currentScreen;
						showPopup(10);
					}
				}
				chestDurability[index] = 0;
				chestIds[index] = 0;
				chestCounts[index] = 0;
				break;
			}
			case 33: {
				if (hasManaEffect(chestCounts[1 - index])) {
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
							chestCounts[1 - index] = 28;
						} else if (weakPointLevel == 1) {
							if (chestCounts[1 - index] == 25) {
								chestCounts[1 - index] = 30;
							} else if (chestCounts[1 - index] == 26) {
								chestCounts[1 - index] = 32;
							} else if (chestCounts[1 - index] == 27) {
								chestCounts[1 - index] = 34;
							}
						} else if (weakPointLevel == 2) {
							if (chestCounts[1 - index] == 29) {
								chestCounts[1 - index] = 35;
							} else if (chestCounts[1 - index] == 31) {
								chestCounts[1 - index] = 38;
							} else if (chestCounts[1 - index] == 33) {
								chestCounts[1 - index] = 37;
							}
						} else if (weakPointLevel == 3) {
							chestCounts[1 - index] = 39;
						}
						returnState = currentScreen;
						showPopup(10);
					}
				}
				chestDurability[index] = 0;
				chestIds[index] = 0;
				chestCounts[index] = 0;
				break;
			}
			default:
				break;
		}
	}

	private boolean isScoringTile(byte val) {
		if (guardKey0 != GuardTable.values[0]) return false;
		// The second half is the first plus 15: 10, 14, 15, 16, 20, 21, 23, 24 map to 25, 29, 30,
		// 31, 35, 36, 38, 39. Each set check returns false on a guard mismatch.
		return val == 10 || val == 14 || val == 15 || val == 16 ||
				val == 20 || val == 21 || val == 23 || val == 24 ||
				val == 25 || val == 29 || val == 30 || val == 31 ||
				val == 35 || val == 36 || val == 38 || val == 39;

	}

	private boolean isBonusTile(byte val) {
		if (guardKey5 != GuardTable.values[5]) return false;
		// Same layout: the members from 11 to 24 plus 15 give those from 26 to 39.
		return val == 11 || val == 14 || val == 17 || val == 18 ||
				val == 20 || val == 21 || val == 22 || val == 24 ||
				val == 26 || val == 29 || val == 32 || val == 33 ||
				val == 35 || val == 36 || val == 37 || val == 39;
	}

	private boolean isWallTile(byte val) {
		if (guardKey0 != GuardTable.values[0]) return false;
		// Only values in 10..24.
		return val == 12 || val == 16 || val == 18 || val == 19 ||
				val == 21 || val == 22 || val == 23 || val == 24;

	}

	private boolean isLockedTile(byte val) {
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


}
