import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Game canvas that also runs as a Runnable. Most game state sits in static fields, so every
 * instance and caller shares the same player, stages and screen state.
 */
public class GameCanvas extends Canvas implements Runnable {

    public static int counter;
    private byte tileSizeBase;
    private byte barThickness;
    public static byte bossPhase;
    private long boostStart;
    private Image iconImage2;
    public int mapCols;
    public int mapRows;
    public byte gapSize;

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
                    // actionPending is consumed once per finished action. For kinds 21 to 26 it is
                    // cleared after handling; for kinds 27 to 29 it is cleared first.
                    if (actor.actionPending) {
                        if (actor.action >= 6 && actor.action <= 8) {
                            setIdleFrame(actor);
                            if (player.hasAura) {
                                moveActor(actor, -1);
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
                        actor.actionPending = false;
                    }
                    break;
                case 28:
                    if (actor.actionPending) {
                        actor.actionPending = false;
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
                    if (actor.actionPending) {
                        actor.actionPending = false;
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
                        }

                        if (actor.action == 21) {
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
                    if (actor.actionPending) {
                        actor.actionPending = false;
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

    private void checkTileEvent() {
        if (guardKey7 != GuardTable.keys[7]) {
            return;
        }
        // Frame 7 of anims 12 to 14 sets phase to 1. anim 31 past frame 6 resets frameCounter and
        // switches to screen 13.
        if (player.action >= 12 && player.action <= 14 && player.frame == 7) {
            bossPhase = 1;
        } else if (player.action == 31 && player.frame > 6) {
            frameCounter = 0;
            currentScreen = 13;
        } else if (player.action == 10 && (player.frame > 7 && player.frame < 18 || player.frame > 20) && !player.actionPending) {
            // dirX 1 maps to facing 3 and anything else to facing 4. The same pick is passed to
            // every call below.
            player.direction = (player.flip == 1) ? (byte) 3 : (byte) 4;
            if (canMove(player) == true) {
                // The map scrolls only when the edge in that direction is visible and scrollMap
                // succeeds. Otherwise the player's hitbox is set over the full screen.
                if (isEdgeVisible((player.flip == 1) ? 3 : 4) == true) {
                    if (scrollMap((player.flip == 1) ? 3 : 4, 2) == true) {
                        player.shift((player.flip == 1) ? 3 : 4, 3);

                    } else {

                        player.moveWithin((player.flip == 1) ? 3 : 4, 0, 0, screenWidth, screenHeight, 2, 3);
                    }
                } else {
                    player.moveWithin((player.flip == 1) ? 3 : 4, 0, 0, screenWidth, screenHeight, 2, 3);
                }
            }
        } else if (player.action == 14 && player.frame > 0 && player.frame < 6 && !player.actionPending) {
        } else if (player.action == 16) {
            if (player.frame == 4) {
            }
        } else if (player.action >= 18 && player.action <= 20 && player.frame > 6 && player.frame < 8) {
            // Touch checks run for anims 18 to 20 only on frame 7, and for anims 24 to 26 on
            // frames below 10.
            handleTouch((int) player.direction);
        } else if (player.action >= 24 && player.action <= 26 && player.frame < 10) {
            handleTouch((int) player.direction);
        }
    }

    private void useSkill(int skillId) {
        if (guardKey6 != GuardTable.keys[6]) {
            return;
        }

        // 检查技能是否已学习
        if (player.skillLevel < inventoryFlags[skillId]) {
            loadScript("尚未学习此技能");
            return;
        }

        // 检查当前状态是否允许施放（如需要锁定目标却没锁）
        int range = findNearestTarget();
        if (focusIndex <= 0 && range > 0) {
            if (inventoryFlags[skillId] == 2) {
                loadScript("请按#号键锁定目标");
                return;
            }
        }
        // Type 2 skills need a locked target (focusIndex above 0). A negative focusIndex shows the
        // no-target message instead of the lock prompt.
        if (inventoryFlags[skillId] == 2 && focusIndex <= 0) {
            loadScript(focusIndex < 0 ? "视野内没有目标" : "请按#号键锁定目标");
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
                        loadScript("已具神妖状态");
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
                loadScript("魔法不足");
            }
        } else {
            loadScript("尚未学习此技能");
        }
    }

    private boolean containsTile(int tile) {
        if (guardKey0 != GuardTable.keys[0]) {
            return false;
        }
        // Returns on the first matching slot, so duplicate tiles in equipmentSlots don't change
        // the result.
        for (int i = 0; i < equipmentSlots.length; i++) {
            if (equipmentSlots[i] == tile) {
                return true;
            }
        }
        return false;
    }

    private int indexOfTile(int tile) {
        // If the guard doesn't match, this returns 0, a valid slot index, rather than the -1 used
        // for not found.
        if (guardKey1 != GuardTable.keys[1]) {
            return 0;
        }
        for (int i = 0; i < equipmentSlots.length; i++) {
            if (equipmentSlots[i] == tile) {
                return i;
            }
        }
        // -1 means the tile is in no slot, and it also results when equipmentSlots is empty.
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
                    loadScript("消灭守兽" + stages[7].value + "/9");
                }
                if (stages[7].value == 9) {
                    stages[6].value++;
                    // Clearing the per-guardian flags stages[11] to stages[19] lets each guardian
                    // count again on a later pass. stages[11] doubles as the counter for events 2
                    // to 11, so this also resets that counter.
                    stages[11].value = stages[12].value = stages[13].value = stages[14].value = stages[15].value
                            = stages[16].value = stages[17].value = stages[18].value = stages[19].value = 0;
                    // Completing an event loads a script through soundManager. Event 10 loads
                    // /m1.s and every other event loads /m0.s.
                    loadText(soundManager, "/m0.s");
                }
                break;

            case 2:
                // Events 2 to 11 share stages[11] as their kill or item counter. Each resets it to
                // 0 on reaching its target, so the next task starts from zero.
                stages[11].value++;
                if (stages[11].value < 5) {
                    loadScript("消灭吸血虫" + stages[11].value + "/5");
                }
                if (stages[11].value == 5) {
                    loadText(soundManager, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 3:
                stages[11].value++;
                if (stages[11].value < 2) {
                    loadScript("打倒强盗" + stages[11].value + "/2");
                }
                if (stages[11].value == 2) {
                    loadText(soundManager, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 4:
                stages[11].value++;
                if (stages[11].value < 6) {
                    loadScript("获得任务物品水银粉" + stages[11].value + "/6");
                }
                if (stages[11].value == 6) {
                    loadText(soundManager, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 5:
                stages[11].value++;
                if (stages[11].value < 1) {
                    loadScript("" + stages[11].value + "/1");
                }
                if (stages[11].value == 1) {
                    loadText(soundManager, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 6:
                stages[11].value++;
                if (stages[11].value < 2) {
                    loadScript("打败仇人" + stages[11].value + "/2");
                }
                if (stages[11].value == 2) {
                    loadText(soundManager, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 7:
                stages[11].value++;
                if (stages[11].value < 2) {
                    loadScript("打败武僧" + stages[11].value + "/2");
                }
                if (stages[11].value == 2) {
                    loadText(soundManager, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 8:
                stages[11].value++;
                if (stages[11].value < 6) {
                    loadScript("获得山豆根" + stages[11].value + "/6");
                }
                if (stages[11].value == 6) {
                    loadText(soundManager, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            // Events 9 and 12 to 14 keep no counter and load the script on every call.
            case 9:
                loadText(soundManager, "/m0.s");
                break;

            case 10:
                stages[11].value++;
                if (stages[11].value < 15) {
                    loadScript("击败武僧" + stages[11].value + "/15");
                }
                if (stages[11].value == 15) {
                    loadText(soundManager, "/m1.s");
                    stages[11].value = 0;
                }
                break;

            case 11:
                stages[11].value++;
                if (stages[11].value < 5) {
                    loadScript("获得色砾精石" + stages[11].value + "/5");
                }
                if (stages[11].value == 5) {
                    loadText(soundManager, "/m0.s");
                    stages[11].value = 0;
                }
                break;

            case 12:
            case 13:
            case 14:
                loadText(soundManager, "/m0.s");
                break;
        }
    }
}
