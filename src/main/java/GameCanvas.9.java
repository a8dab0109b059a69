import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable {



	private boolean blocked;
	private boolean attackPending;
	private int pauseTimer;
	private byte soundName, columnCount2;


	public byte aiMode;
	public byte alertFlag;
	public byte attackRange;
	public byte rowCount;
	public byte modeD;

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
					// Frame 16 is accepted as well as 12, so setFrame is not called again while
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
						// Modes 6 and 7 write the frame field directly instead of calling
						// setFrame.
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
					// moveActor twice, and drops to patrol state 2.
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
						for (int i = 0; i < 2; i++) moveActor(actor, speed);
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
					for (int i = 0; i < 2; i++) moveActor(actor, speed);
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
					updateChase(actor, speed);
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
		// No alert can fire until frameCounter passes 20.
		if (actor.soundFile != null && frameCounter > 20) {
			int dx = Math.abs(actor.tileX - player.tileX);
			int dy = Math.abs(actor.tileY - player.tileY);
			// alerted is set first, so this block runs at most once while it stays 1. Both tile
			// distances must be under 16.
			if (actor.alerted == 0 && actor.canAlert != 0 && dx < 16 && dy < 16) {
				actor.alerted = 1;
				// turn the player towards the actor along the dominant axis
				if (actor.tileX < player.tileX) {
					if (actor.tileY < player.tileY) {
						if (dx > dy) { clearAlert(); player.setDir(3); setDirection(actor.id, "r"); }
						else { clearAlert(); player.setDir(1); setDirection(actor.id, "d"); }
					} else if (dx > dy) {
						clearAlert(); player.setDir(3); setDirection(actor.id, "r");
					} else {
						clearAlert(); player.setDir(2); setDirection(actor.id, "u");
					}
				} else if (actor.tileY < player.tileY) {
					if (dx > dy) { clearAlert(); player.setDir(4); setDirection(actor.id, "l"); }
					else { clearAlert(); player.setDir(1); setDirection(actor.id, "d"); }
				} else if (dx > dy) {
					clearAlert(); player.setDir(4); setDirection(actor.id, "l");
				} else {
					clearAlert(); player.setDir(2); setDirection(actor.id, "u");
				}
				// gameState is switched to 3 before the text is loaded.
				gameState = 0x03;
				loadText(soundManager, actor.soundFile);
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
			moveActor(actor, speed);
		}
	}

	/**
	 * Clears the held movement and action flags, as a key release does, so the player stops
	 * before the alert's text runs.
	 */
	private void clearAlert() {
		puzzleFailed = false;
		attackPressed = false;
		menuRequested = false;
		potionPressed = false;
		blockedRight = false;
		blockedLeft = false;
		backRequested = false;
		blockedUp = false;
	}
}
