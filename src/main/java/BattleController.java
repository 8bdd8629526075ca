/*
 * Turns key and touch input into battle commands for the battle held at
 * SceneCanvas.self.game.battle. keyPressed checks that a battle is running with roles and a
 * command queue, then routes the key by battleState and, while commands are entered, by
 * commandState to one handler per sub-screen. The handlers share that Battle object: they take
 * roles[cmdRoleQueue[cmdRoleIndex]] as the acting role, write its playerNextAct, targetIndex and
 * chosen skill or item, and move commandState between menu, list and target screens. Control goes
 * back through chooseSendCommanddByTurns or startBattle. pointerPressed maps taps on the confirm
 * and back areas to the two soft keys and reuses keyPressed.
 */
import javax.microedition.lcdui.Canvas;

public final class BattleController {
    /**
     * Entry point for every battle key. The guards below return silently unless a battle exists,
     * is in ST_GAMEING and has both roles and cmdRoleQueue, so each handler can index the acting
     * role without further null checks. During STATE_COMMAND the key goes to the handler for the
     * current commandState. In STATE_WIN or STATE_LOSE it pages or closes the result info. During
     * STATE_PLAYERACT or STATE_ENEMYACT any key stops auto battle.
     */
    public static void keyPressed(int key) {
        if (SceneCanvas.self.game.battle == null) {
            return;
        }
        if (SceneCanvas.self.game.battle.state != Battle.ST_GAMEING) {
            return;
        }
        if (SceneCanvas.self.game.battle.roles == null) {
            return;
        }
        if (SceneCanvas.self.game.battle.cmdRoleQueue == null) {
            return;
        }
        // Runs only once all guards have passed, before any dispatch.
        MyTools.updataOffSet();

        if (SceneCanvas.self.game.battle.battleState == Battle.STATE_COMMAND) {
            if (SceneCanvas.self.game.battle.commandState == Battle.CMD_MENU_CHOOSING) {
                logicOfChooseMenu(key);
            } else if (SceneCanvas.self.game.battle.commandState == Battle.CMD_ATK_CHOOSING) {
                logicOfChooseAtk(key);
            } else if (SceneCanvas.self.game.battle.commandState == Battle.CMD_SKILL_CHOOSESKILL) {
                logicOfChooseSkill(key);
            } else if (SceneCanvas.self.game.battle.commandState == Battle.CMD_SKILL_CHOOSESKILL_CHOOSETARGET) {
                logicOfSkillAtk(key);
            } else if (SceneCanvas.self.game.battle.commandState == Battle.CMD_ITEM_CHOOSEITEM) {
                logicOfChooseItem(key);
            } else if (SceneCanvas.self.game.battle.commandState == Battle.CMD_ITEM_CHOOSEITEM_CHOOSETARGET) {
                logicOfUseItem(key);
            } else if (SceneCanvas.self.game.battle.commandState == Battle.CMD_ENTER_SHOP) {
                // The shop sub-screen takes keys itself; the shop reference may be null, and then
                // the key is dropped.
                if (SceneCanvas.self.game.shop != null) {
                    SceneCanvas.self.game.shop.keyPressed(key);
                }
            }
        } else if ((SceneCanvas.self.game.battle.battleState != Battle.STATE_PLAYERACT)
                && (SceneCanvas.self.game.battle.battleState != Battle.STATE_ENEMYACT)) {
            if ((SceneCanvas.self.game.battle.battleState == Battle.STATE_WIN)
                    || (SceneCanvas.self.game.battle.battleState == Battle.STATE_LOSE)) {
                // Any key other than LEFT_SOFT or FIRE pages the result info; confirm keys close
                // it only on its last page.
                if ((key != Key.LEFT_SOFT) && (key != Canvas.FIRE)) {
                    if (SceneCanvas.self.game.battle.battleOverInfo != null) {
                        SceneCanvas.self.game.battle.battleOverInfo.upDownByPage(key);
                    }
                } else if ((SceneCanvas.self.game.battle.battleOverInfo != null)
                        && (SceneCanvas.self.game.battle.battleOverInfo.isLastPage())) {
                    // The info is cleared first, so a second confirm cannot run the win or lose
                    // branch again.
                    SceneCanvas.self.game.battle.battleOverInfo = null;
                    // Win: battleResult 1 is set before endBattle and the follow-up script, and
                    // the field enemy that started the fight is hidden, marked ACT_DIE and
                    // released.
                    if (SceneCanvas.self.game.battle.battleState == Battle.STATE_WIN) {
                        SceneCanvas.self.game.eventManager.battleResult = 1;
                        SceneCanvas.self.game.endBattle();
                        SceneCanvas.self.game.eventManager.nextScript(0, 25);
                        if (SceneCanvas.self.game.sceneEnemySp != null) {
                            SceneCanvas.self.game.sceneEnemySp.actState = MySprite.ACT_DIE;
                            SceneCanvas.self.game.sceneEnemySp.visible = false;
                            SceneCanvas.self.game.sceneEnemySp = null;
                        }
                    } else if (SceneCanvas.self.game.battle.battleState == Battle.STATE_LOSE) {
                        // Lose records battleResult -1. Boss and story battles just end the battle
                        // where they are. Other losses send the player to GameData.liveBackPos in
                        // scene liveBackScene.
                        SceneCanvas.self.game.eventManager.battleResult = -1;
                        if (SceneCanvas.self.game.battle.bossBattle
                                || SceneCanvas.self.game.eventManager.storyBattle) {
                            SceneCanvas.self.game.endBattle();
                        } else {
                            // The next position and scene number must be set before endBattle so
                            // the restart uses them.
                            Game.nextRolePos = GameData.liveBackPos;
                            GameData.sceneNum = GameData.liveBackScene;
                            // With unloadBeforeBattle, notLoadPlayPosition is cleared so the new
                            // position is used. Without it, start() is called after endBattle to
                            // rebuild the scene.
                            if (Config.unloadBeforeBattle) {
                                SceneCanvas.self.game.notLoadPlayPosition = false;
                            }
                            SceneCanvas.self.game.endBattle();
                            if (!Config.unloadBeforeBattle) {
                                SceneCanvas.self.game.start();
                            }
                            // Unlike a win, the field enemy stays visible and goes back to
                            // ACT_WALK.
                            if (SceneCanvas.self.game.sceneEnemySp != null) {
                                SceneCanvas.self.game.sceneEnemySp.actState = MySprite.ACT_WALK;
                                SceneCanvas.self.game.sceneEnemySp = null;
                            }
                        }
                        SceneCanvas.self.game.eventManager.nextScript(0, 26);
                    }
                } else if (SceneCanvas.self.game.battle.battleOverInfo != null) {
                    // A confirm on a page that is not the last calls upDownByPage with 6 and does
                    // not close the info.
                    SceneCanvas.self.game.battle.battleOverInfo.upDownByPage(6);
                }
            }
        } else {
            // Any key while actions play out turns off autoBattle and resets the menu cursor to
            // GONGJI, so the next command round starts on the first entry.
            SceneCanvas.self.game.battle.autoBattle = false;
            SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
        }
    }

    /**
     * Handles the main command menu for the acting role. A confirm acts on menuIndex, arrow keys
     * move the cursor through Battle.menuTable, and RIGHT_SOFT goes back to an earlier role in the
     * queue. When Config.debug is on, number keys 1 and 0 set every enemy or every team member to
     * zero and start the round.
     */
    private static void logicOfChooseMenu(int key) {
        // cmdRoleQueue holds indices into roles, so this is the role whose command is being
        // entered.
        MySprite currentRole = SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];

        if ((key == Key.LEFT_SOFT) || (key == Canvas.FIRE)) {
            // A role with goAround_stop_act above zero gets no menu choice. Confirm just passes to
            // the next queued role, or starts the round if this was the last one.
            if (currentRole.goAround_stop_act > 0) {
                if (SceneCanvas.self.game.battle.cmdRoleIndex >= SceneCanvas.self.game.battle.cmdRoleQueue.length - 1) {
                    SceneCanvas.self.game.battle.startBattle();
                } else {
                    SceneCanvas.self.game.battle.cmdRoleIndex++;
                    SceneCanvas.self.game.battle.roleIndex = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                    SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
                }
            } else if (SceneCanvas.self.game.battle.menuIndex == Battle.GONGJI) {
                // enemy targets are indexed from 10, team members from 0
                if (currentRole.targetIndex == null) {
                    // A null target, or a multi-target array left over from an earlier skill or
                    // item, is replaced by a single target on the first enemy slot.
                    currentRole.targetIndex = new byte[1];
                    currentRole.targetIndex[0] = 10;
                } else if (currentRole.targetIndex.length > 1) {
                    currentRole.targetIndex = new byte[1];
                    currentRole.targetIndex[0] = 10;
                }

                // A target below 10 still points at a team member, so it is moved to the first
                // enemy whose enBaseData[0] is above zero. The search stops at the last enemy even
                // if that one is also at zero. An existing enemy target is kept, so the cursor
                // remembers the last enemy chosen.
                if (currentRole.targetIndex[0] < 10) {
                    currentRole.targetIndex[0] = 10;
                    while (SceneCanvas.self.game.battle.enemySprite[(currentRole.targetIndex[0] - 10)].enemy.enBaseData[0] <= 0) {
                        if ((currentRole.targetIndex[0] - 10) < (SceneCanvas.self.game.battle.enemyCount - 1)) {
                            currentRole.targetIndex[0]++;
                        } else {
                            break;
                        }
                    }
                }

                SceneCanvas.self.game.battle.commandState = Battle.CMD_ATK_CHOOSING;
            } else if (SceneCanvas.self.game.battle.menuIndex == Battle.JINENG) {
                // The skill cursor always starts at the top, and the list panel is rebuilt for
                // this role before entering skill choice.
                SceneCanvas.self.game.battle.skillIndex = 0;
                SceneCanvas.self.game.battle.initSkillPan();
                SceneCanvas.self.game.battle.commandState = Battle.CMD_SKILL_CHOOSESKILL;
            } else if (SceneCanvas.self.game.battle.menuIndex == Battle.WUPIN) {
                SceneCanvas.self.game.battle.initItemPan();
                SceneCanvas.self.game.battle.commandState = Battle.CMD_ITEM_CHOOSEITEM;
            } else if (SceneCanvas.self.game.battle.menuIndex == Battle.TAOPAO) {
                boolean escapeSuccess = false;
                String failMsg = null;
                // In a story battle escape only shows an alert. No turn is used and the menu stays
                // open.
                if (SceneCanvas.self.game.eventManager.storyBattle) {
                    failMsg = "\u9003\u8dd1\u65e0\u6548";
                    SceneCanvas.self.showAlert(failMsg, true);
                } else {
                    if (!SceneCanvas.self.game.battle.bossBattle) {
                        // Escape chance compares the mean team speed with the mean enemy
                        // enBaseData[6]. For example, team speeds 40 and 60 give 50, and enemies
                        // 30 and 50 give 40. Since 50 >= 40 the rate is 66, and a roll of 0 to 99
                        // succeeds when it is at most 66, which is 67 of the 100 values. A slower
                        // team gets 33.
                        int teamSpeed = 0;
                        int enemySpeed = 0;
                        for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                            teamSpeed += SceneCanvas.self.game.battle.roles[i].getBattleTotalSpeed();
                        }
                        teamSpeed = teamSpeed / SceneCanvas.self.game.battle.roles.length;
                        for (int i = 0; (SceneCanvas.self.game.battle.enemySprite != null) && (i < SceneCanvas.self.game.battle.enemySprite.length); i++) {
                            enemySpeed += SceneCanvas.self.game.battle.enemySprite[i].enemy.enBaseData[6];
                        }
                        enemySpeed = enemySpeed / SceneCanvas.self.game.battle.enemySprite.length;

                        int escapeRate = (teamSpeed >= enemySpeed) ? 66 : 33;
                        int rnd = Math.abs(SceneCanvas.ran.nextInt()) % 100;
                        if ((rnd <= escapeRate) && !SceneCanvas.self.game.battle.bossBattle) {
                            escapeSuccess = true;
                        } else {
                            failMsg = "\u9003\u8dd1\u5931\u8d25";
                        }
                    } else {
                        // Boss battles never allow escape but still take the failure path below,
                        // which uses up the turn.
                        escapeSuccess = false;
                        failMsg = "\u9003\u8dd1\u65e0\u6548";
                    }

                    // On failure the acting role gets playerNextAct 3 and every other role gets 0,
                    // the alert is shown and the round starts at once, so the remaining queued
                    // roles enter no commands.
                    if (!escapeSuccess) {
                        for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                            if (currentRole.id == SceneCanvas.self.game.battle.roles[i].id) {
                                SceneCanvas.self.game.battle.roles[i].playerNextAct = 3;
                            } else {
                                SceneCanvas.self.game.battle.roles[i].playerNextAct = 0;
                            }
                        }
                        SceneCanvas.self.showAlert(failMsg, true);
                        SceneCanvas.self.game.battle.startBattle();
                        return;
                    }

                    // On success battleRecover runs before endBattle, the result is recorded as 0,
                    // and the field enemy is removed the same way as after a win.
                    SceneCanvas.self.game.battle.battleRecover();
                    SceneCanvas.self.game.eventManager.battleResult = 0;
                    SceneCanvas.self.game.endBattle();
                    if (SceneCanvas.self.game.sceneEnemySp != null) {
                        SceneCanvas.self.game.sceneEnemySp.actState = MySprite.ACT_DIE;
                        SceneCanvas.self.game.sceneEnemySp.visible = false;
                        SceneCanvas.self.game.sceneEnemySp = null;
                    }
                }
            } else if (SceneCanvas.self.game.battle.menuIndex == Battle.SHANGDIAN) {
                // When eventManager.mustLose is set the shop is refused with an info message.
                // Otherwise enterShop switches the battle to shop handling.
                if (SceneCanvas.self.game.eventManager.mustLose) {
                    SceneCanvas.self.showMeg("抱歉，此战不可进商店", Message.SHOW_INFO, 0);
                } else {
                    SceneCanvas.self.game.battle.enterShop(20);
                }
            } else if (SceneCanvas.self.game.battle.menuIndex == Battle.ZIDONG) {
                // Auto battle sets every role's playerNextAct to 0 and starts the round right
                // away, skipping command entry for the roles still queued.
                SceneCanvas.self.game.battle.autoBattle = true;
                SceneCanvas.self.game.battle.inAutoBattle = true;
                for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                    SceneCanvas.self.game.battle.roles[i].playerNextAct = 0;
                }
                SceneCanvas.self.game.battle.startBattle();
            }
        } else if ((key == Canvas.UP) || (key == Canvas.DOWN) || (key == Canvas.LEFT) || (key == Canvas.RIGHT)) {
            SceneCanvas.self.game.battle.menuIndex = MyTools.getNextStateByAct(Battle.menuTable, SceneCanvas.self.game.battle.menuIndex, key);
        } else if (key == Key.RIGHT_SOFT) {
            // Back steps to the nearest earlier queued role whose statusData[3] is above zero. If
            // none qualifies, cmdRoleIndex stays as it is, but the cursor is still reset to
            // GONGJI. On the first role the key does nothing.
            if (SceneCanvas.self.game.battle.cmdRoleIndex > 0) {
                for (int i = SceneCanvas.self.game.battle.cmdRoleIndex - 1; i >= 0; i--) {
                    if (SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[i]].statusData[3] > 0) {
                        SceneCanvas.self.game.battle.cmdRoleIndex = (byte) i;
                        SceneCanvas.self.game.battle.roleIndex = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                        break;
                    }
                }
                SceneCanvas.self.game.battle.menuIndex = Battle.GONGJI;
            }
        } else if (key == Canvas.KEY_NUM1) {
            if (Config.debug) {
                if (SceneCanvas.self.game.battle.enemySprite != null) {
                    // Debug only: each enemy's enBaseData[0] is set to zero and counted as killed
                    // for tasks before the round starts.
                    for (byte i = 0; i < SceneCanvas.self.game.battle.enemySprite.length; i++) {
                        SceneCanvas.self.game.battle.enemySprite[i].enemy.enBaseData[0] = 0;
                        Task.updataKillEnemyAmount(SceneCanvas.self.game.battle.enemySprite[i].id);
                    }
                }
                SceneCanvas.self.game.battle.startBattle();
            }
        } else if (key == Canvas.KEY_NUM0) {
            if (Config.debug) {
                if (SceneCanvas.self.game.battle.roles != null) {
                    // Debug only: sets statusData[3] of every team member to zero, then starts the
                    // round.
                    for (byte i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                        SceneCanvas.self.game.battle.roles[i].statusData[3] = 0;
                    }
                }
                SceneCanvas.self.game.battle.startBattle();
            }
        }
    }

    /**
     * Picks which enemy a normal attack hits. UP and DOWN move the single target through enemy
     * slots 10 to 10 + enemyCount - 1, wrapping at both ends and skipping enemies whose
     * enBaseData[0] is zero or below. A confirm commits the attack, and RIGHT_SOFT returns to the
     * menu with the target kept.
     */
    private static void logicOfChooseAtk(int key) {
        MySprite currentRole = SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];

        if ((key == Key.LEFT_SOFT) || (key == Canvas.FIRE)) {
            // playerNextAct 0 marks a normal attack. It is set before chooseSendCommanddByTurns
            // hands the turn on.
            currentRole.playerNextAct = 0;
            SceneCanvas.self.game.battle.chooseSendCommanddByTurns();
        } else if (key == Canvas.UP) {
            // With enemyCount 3 and target 10, UP gives 9, which wraps to 12. If enemy 2 is at
            // zero, the loop goes on to 11.
            currentRole.targetIndex[0]--;
            if (currentRole.targetIndex[0] < 10) {
                currentRole.targetIndex[0] = (byte) (10 + SceneCanvas.self.game.battle.enemyCount - 1);
            }
            while (SceneCanvas.self.game.battle.enemySprite[(currentRole.targetIndex[0] - 10)].enemy.enBaseData[0] <= 0) {
                currentRole.targetIndex[0]--;
                if (currentRole.targetIndex[0] < 10) {
                    currentRole.targetIndex[0] = (byte) (10 + SceneCanvas.self.game.battle.enemyCount - 1);
                }
            }
        } else if (key == Canvas.DOWN) {
            // With enemyCount 3 and target 12, DOWN gives 13; 13 - 10 = 3 is above 2, so the
            // target wraps to 10, and defeated slots are then skipped upward.
            currentRole.targetIndex[0]++;
            if ((currentRole.targetIndex[0] - 10) > (SceneCanvas.self.game.battle.enemyCount - 1)) {
                currentRole.targetIndex[0] = 10;
            }
            while (SceneCanvas.self.game.battle.enemySprite[(currentRole.targetIndex[0] - 10)].enemy.enBaseData[0] <= 0) {
                currentRole.targetIndex[0]++;
                if ((currentRole.targetIndex[0] - 10) > (SceneCanvas.self.game.battle.enemyCount - 1)) {
                    currentRole.targetIndex[0] = 10;
                }
            }
        } else if (key == Key.RIGHT_SOFT) {
            SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING;
        }
    }

    /**
     * Handles the skill list. A confirm accepts the highlighted skill only when its cooldown
     * curStopTime is zero and the role can pay for it, then sets up targets from the skill type
     * and sRange. Type 1 aims at enemies, type 2 at team members, and sRange 1 means one target
     * while anything else means all. A skill of any other type is stored in choosedSkill but
     * leaves the screen where it is.
     */
    private static void logicOfChooseSkill(int key) {
        MySprite currentRole = SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];

        if (currentRole.battleRealSkill != null) {
            if ((key == Key.LEFT_SOFT) || (key == Canvas.FIRE)) {
                // The panel's selectedIndex is the source of truth, so skillIndex is refreshed
                // from it before use.
                SceneCanvas.self.game.battle.skillIndex = (byte) SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
                if (currentRole.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].curStopTime > 0) {
                    SceneCanvas.self.showAlert("\u8fd8\u9700\u51b7\u5374" + currentRole.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].curStopTime + "\u56de\u5408", true);
                } else {
                    Skill sk = currentRole.battleRealSkill[SceneCanvas.self.game.battle.skillIndex];
                    int totalMP = Skill.getMpOfUse(currentRole, sk.number, sk.level, (byte) 1);
                    // The cost comes from Skill.getMpOfUse, and statusData[5] must both cover it
                    // and be above zero. A zero-cost skill is therefore still refused when
                    // statusData[5] is 0.
                    boolean enoughMP = (currentRole.statusData[5] >= totalMP) && ((currentRole.statusData[5] > 0));

                    if (!enoughMP) {
                        SceneCanvas.self.showAlert(MySprite.PR_NAME[1] + "\u4e0d\u8db3", true);
                    }

                    if (enoughMP) {
                        currentRole.choosedSkill = SceneCanvas.self.game.battle.skillIndex;
                        short skillNum = currentRole.battleRealSkill[currentRole.choosedSkill].number;
                        if (Skill.getSkillType(skillNum)[0] == 1) {
                            if (currentRole.battleRealSkill[currentRole.choosedSkill].sRange == 1) {
                                currentRole.targetIndex = new byte[1];
                                currentRole.targetIndex[0] = 10;
                                // One enemy target starts at the first slot with enBaseData[0]
                                // above zero, stopping at the last slot if none is found.
                                while (SceneCanvas.self.game.battle.enemySprite[(currentRole.targetIndex[0] - 10)].enemy.enBaseData[0] <= 0) {
                                    if ((currentRole.targetIndex[0] - 10) < (SceneCanvas.self.game.battle.enemyCount - 1)) {
                                        currentRole.targetIndex[0]++;
                                    } else {
                                        break;
                                    }
                                }
                            } else {
                                // Multi-target enemy skills target every enemy that
                                // getLivedEnemysIndex returns.
                                currentRole.targetIndex = SceneCanvas.self.game.battle.getLivedEnemysIndex();
                            }
                            SceneCanvas.self.game.battle.commandState = Battle.CMD_SKILL_CHOOSESKILL_CHOOSETARGET;
                        } else {
                            if (Skill.getSkillType(skillNum)[0] == 2) {
                                if (currentRole.battleRealSkill[currentRole.choosedSkill].sRange == 1) {
                                    currentRole.targetIndex = new byte[1];
                                    // A single team target defaults to the acting role itself, and
                                    // a group skill lists all role indices from 0 upward.
                                    currentRole.targetIndex[0] = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                                } else {
                                    currentRole.targetIndex = new byte[SceneCanvas.self.game.battle.roles.length];
                                    for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                                        currentRole.targetIndex[i] = (byte) i;
                                    }
                                }
                                SceneCanvas.self.game.battle.commandState = Battle.CMD_SKILL_CHOOSESKILL_CHOOSETARGET;
                            }
                        }
                    }
                }
            } else if ((key == Canvas.UP) || (key == Canvas.DOWN)) {
                if (key == Canvas.UP) {
                    SceneCanvas.self.game.battle.skillOrItemPans.upItem(true);
                } else {
                    SceneCanvas.self.game.battle.skillOrItemPans.downItem(true);
                }
                // skillIndex follows the panel after each move, so a confirm and the target screen
                // use the same entry.
                SceneCanvas.self.game.battle.skillIndex = (byte) SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
            }
        }
        // Back is checked outside the null test, so it leaves the list even when the role has no
        // battleRealSkill.
        if (key == Key.RIGHT_SOFT) {
            SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING;
            SceneCanvas.self.game.battle.skillIndex = 0;
        }
    }

    /**
     * Chooses the target of the selected skill. A confirm commits it with playerNextAct 1. UP and
     * DOWN move the target only for single-target skills: enemy skills cycle through enemy slots,
     * skipping those at zero, and team skills cycle through every role index with wrap-around and
     * no skipping. Group targets cannot be moved. RIGHT_SOFT goes back to the skill list.
     */
    private static void logicOfSkillAtk(int key) {
        MySprite currentRole = SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        if (currentRole.battleRealSkill != null) {
            if ((key == Key.LEFT_SOFT) || (key == Canvas.FIRE)) {
                currentRole.playerNextAct = 1;
                SceneCanvas.self.game.battle.chooseSendCommanddByTurns();
            } else if (key == Canvas.UP) {
                short skillNum;
                // Range is read through choosedSkill and type through skillIndex. Both point at
                // the same skill, because logicOfChooseSkill copies skillIndex into choosedSkill
                // before entering this state.
                if (currentRole.battleRealSkill[currentRole.choosedSkill].sRange == 1) {
                    skillNum = currentRole.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].number;
                    if (Skill.getSkillType(skillNum)[0] == 1) {
                        currentRole.targetIndex[0]--;
                        if (currentRole.targetIndex[0] < 10) {
                            currentRole.targetIndex[0] = (byte) (10 + SceneCanvas.self.game.battle.enemyCount - 1);
                        }
                        while (SceneCanvas.self.game.battle.enemySprite[(currentRole.targetIndex[0] - 10)].enemy.enBaseData[0] <= 0) {
                            currentRole.targetIndex[0]--;
                            if (currentRole.targetIndex[0] < 10) {
                                currentRole.targetIndex[0] = (byte) (10 + SceneCanvas.self.game.battle.enemyCount - 1);
                            }
                        }
                    } else if (Skill.getSkillType(skillNum)[0] == 2) {
                        currentRole.targetIndex[0]--;
                        // Team targets wrap from 0 to roles.length - 1. For three roles, UP from 0
                        // lands on 2.
                        if (currentRole.targetIndex[0] < 0) {
                            currentRole.targetIndex[0] = (byte) (SceneCanvas.self.game.battle.roles.length - 1);
                        }
                    }
                }
            } else if (key == Canvas.DOWN) {
                if (currentRole.battleRealSkill[currentRole.choosedSkill].sRange == 1) {
                    short skillNum = currentRole.battleRealSkill[SceneCanvas.self.game.battle.skillIndex].number;
                    if (Skill.getSkillType(skillNum)[0] == 1) {
                        currentRole.targetIndex[0]++;
                        if ((currentRole.targetIndex[0] - 10) > (SceneCanvas.self.game.battle.enemyCount - 1)) {
                            currentRole.targetIndex[0] = 10;
                        }
                        while (SceneCanvas.self.game.battle.enemySprite[(currentRole.targetIndex[0] - 10)].enemy.enBaseData[0] <= 0) {
                            currentRole.targetIndex[0]++;
                            if ((currentRole.targetIndex[0] - 10) > (SceneCanvas.self.game.battle.enemyCount - 1)) {
                                currentRole.targetIndex[0] = 10;
                            }
                        }
                    } else if (Skill.getSkillType(skillNum)[0] == 2) {
                        currentRole.targetIndex[0]++;
                        // DOWN past the last role wraps back to 0.
                        if (currentRole.targetIndex[0] > (SceneCanvas.self.game.battle.roles.length - 1)) {
                            currentRole.targetIndex[0] = 0;
                        }
                    }
                }
            }
        }
        if (key == Key.RIGHT_SOFT) {
            SceneCanvas.self.game.battle.commandState = Battle.CMD_SKILL_CHOOSESKILL;
        }
    }

    /**
     * Handles the item list. canUsedItems rows hold an item number in column 0 and a value in
     * column 1 that must be above zero to select the item. The item number is looked up with
     * GameData.getItemNumberIndex. A negative result leaves the screen unchanged, and otherwise
     * targets are set from itemTarget and itemRange: 1 aims at the team, 2 at enemies, range 1
     * means one target and anything else means all. Any found item moves on to target choice, even
     * when its itemTarget is neither 1 nor 2, and then the previous targetIndex stays.
     */
    private static void logicOfChooseItem(int key) {
        MySprite currentRole = SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];
        if (SceneCanvas.self.game.battle.canUsedItems != null) {
            if ((key == Key.LEFT_SOFT) || (key == Canvas.FIRE)) {
                if (SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][1] > 0) {
                    currentRole.choosedItem = SceneCanvas.self.game.battle.itemIndex;

                    short itemNumberIndex = GameData.getItemNumberIndex(SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0]);
                    if (itemNumberIndex >= 0) {
                        if (GameData.itemTarget[itemNumberIndex] == 1) {
                            if (GameData.itemRange[itemNumberIndex] == 1) {
                                currentRole.targetIndex = new byte[1];
                                // A single team item first targets the acting role.
                                currentRole.targetIndex[0] = SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex];
                            } else {
                                currentRole.targetIndex = new byte[SceneCanvas.self.game.battle.roles.length];
                                for (int i = 0; i < SceneCanvas.self.game.battle.roles.length; i++) {
                                    currentRole.targetIndex[i] = (byte) i;
                                }
                            }
                        } else if (GameData.itemTarget[itemNumberIndex] == 2) {
                            if (GameData.itemRange[itemNumberIndex] == 1) {
                                currentRole.targetIndex = new byte[1];
                                currentRole.targetIndex[0] = 10;
                                // A single enemy item starts on the first enemy with enBaseData[0]
                                // above zero, the same search the attack and skill paths use.
                                while (SceneCanvas.self.game.battle.enemySprite[(currentRole.targetIndex[0] - 10)].enemy.enBaseData[0] <= 0) {
                                    if ((currentRole.targetIndex[0] - 10) < (SceneCanvas.self.game.battle.enemyCount - 1)) {
                                        currentRole.targetIndex[0]++;
                                    } else {
                                        break;
                                    }
                                }
                            } else {
                                currentRole.targetIndex = SceneCanvas.self.game.battle.getLivedEnemysIndex();
                            }
                        }
                        SceneCanvas.self.game.battle.commandState = Battle.CMD_ITEM_CHOOSEITEM_CHOOSETARGET;
                    }
                }
            } else if ((key == Canvas.UP) || (key == Canvas.DOWN)) {
                if (key == Canvas.UP) {
                    SceneCanvas.self.game.battle.skillOrItemPans.upItem(true);
                } else {
                    SceneCanvas.self.game.battle.skillOrItemPans.downItem(true);
                }
                // itemIndex follows the panel cursor so that the confirm and the target screen
                // read the same row.
                SceneCanvas.self.game.battle.itemIndex = (byte) SceneCanvas.self.game.battle.skillOrItemPans.selectedIndex;
            }
        }
        // Back works even when canUsedItems is null.
        if (key == Key.RIGHT_SOFT) {
            SceneCanvas.self.game.battle.commandState = Battle.CMD_MENU_CHOOSING;
        }
    }

    /**
     * Confirms or moves the target of the chosen item. A confirm builds the target sprites with
     * getTargetOfItem and asks GameData.isAllowUseItem. A non-null text is shown as the refusal
     * reason and the screen stays open, while null commits the item with playerNextAct 2. UP and
     * DOWN move only single-target items. Here, unlike in the other handlers, RIGHT_SOFT is
     * honoured only while canUsedItems is non-null.
     */
    private static void logicOfUseItem(int key) {
        MySprite currentRole = SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.cmdRoleQueue[SceneCanvas.self.game.battle.cmdRoleIndex]];

        if (SceneCanvas.self.game.battle.canUsedItems != null) {
            if ((key == Key.LEFT_SOFT) || (key == Canvas.FIRE)) {
                MySprite[] sprites = SceneCanvas.self.game.battle.getTargetOfItem();
                if (sprites != null) {
                    // The item number is read through choosedItem of roles[roleIndex], the row
                    // stored in logicOfChooseItem.
                    int itemNum = SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.roles[SceneCanvas.self.game.battle.roleIndex].choosedItem][0];
                    String isAllowNote = GameData.isAllowUseItem(sprites, itemNum);
                    if (isAllowNote != null) {
                        SceneCanvas.self.showMeg(isAllowNote, Message.SHOW_INFO, 0);
                    } else {
                        currentRole.playerNextAct = 2;
                        SceneCanvas.self.game.battle.chooseSendCommanddByTurns();
                    }
                }
            } else if (key == Canvas.UP) {
                short itemNumberIndex = GameData.getItemNumberIndex(SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0]);
                if (itemNumberIndex >= 0) {
                    if (GameData.itemRange[itemNumberIndex] == 1) {
                        if (GameData.itemTarget[itemNumberIndex] == 1) {
                            // Team targets wrap explicitly: UP from 0 goes to roles.length - 1,
                            // and DOWN from the last role goes to 0.
                            if (currentRole.targetIndex[0] > 0) {
                                currentRole.targetIndex[0]--;
                            } else {
                                currentRole.targetIndex[0] = (byte) (SceneCanvas.self.game.battle.roles.length - 1);
                            }
                        } else if (GameData.itemTarget[itemNumberIndex] == 2) {
                            // Enemy targets wrap within slots 10 to 10 + enemyCount - 1 and skip
                            // enemies whose enBaseData[0] is zero or below, as in
                            // logicOfChooseAtk.
                            currentRole.targetIndex[0]--;
                            if (currentRole.targetIndex[0] < 10) {
                                currentRole.targetIndex[0] = (byte) (10 + SceneCanvas.self.game.battle.enemyCount - 1);
                            }
                            while (SceneCanvas.self.game.battle.enemySprite[(currentRole.targetIndex[0] - 10)].enemy.enBaseData[0] <= 0) {
                                currentRole.targetIndex[0]--;
                                if (currentRole.targetIndex[0] < 10) {
                                    currentRole.targetIndex[0] = (byte) (10 + SceneCanvas.self.game.battle.enemyCount - 1);
                                }
                            }
                        }
                    }
                }
            } else if (key == Canvas.DOWN) {
                short itemNumberIndex = GameData.getItemNumberIndex(SceneCanvas.self.game.battle.canUsedItems[SceneCanvas.self.game.battle.itemIndex][0]);
                if (itemNumberIndex >= 0) {
                    if (GameData.itemRange[itemNumberIndex] == 1) {
                        if (GameData.itemTarget[itemNumberIndex] == 1) {
                            if (currentRole.targetIndex[0] < (SceneCanvas.self.game.battle.roles.length - 1)) {
                                currentRole.targetIndex[0]++;
                            } else {
                                currentRole.targetIndex[0] = 0;
                            }
                        } else if (GameData.itemTarget[itemNumberIndex] == 2) {
                            currentRole.targetIndex[0]++;
                            if ((currentRole.targetIndex[0] - 10) > (SceneCanvas.self.game.battle.enemyCount - 1)) {
                                currentRole.targetIndex[0] = 10;
                            }
                            while (SceneCanvas.self.game.battle.enemySprite[(currentRole.targetIndex[0] - 10)].enemy.enBaseData[0] <= 0) {
                                currentRole.targetIndex[0]++;
                                if ((currentRole.targetIndex[0] - 10) > (SceneCanvas.self.game.battle.enemyCount - 1)) {
                                    currentRole.targetIndex[0] = 10;
                                }
                            }
                        }
                    }
                }
            } else if (key == Key.RIGHT_SOFT) {
                SceneCanvas.self.game.battle.commandState = Battle.CMD_ITEM_CHOOSEITEM;
            }
        }
    }

    /**
     * Touch input is turned into soft keys. A 1×1 box at the tap point is tested against okArea
     * first, which maps to LEFT_SOFT, then returnArea, which maps to RIGHT_SOFT, so a tap inside
     * both counts as confirm. Nothing happens unless both areas are set, and a tap outside them is
     * ignored.
     */
    public static void pointerPressed(int x, int y) {
        if (SceneCanvas.self.game.battle.okArea == null || SceneCanvas.self.game.battle.returnArea == null) {
            return;
        }
        if (Tools.checkBoxInter(SceneCanvas.self.game.battle.okArea, new short[]{(short) x, (short) y, 1, 1})) {
            keyPressed(Key.LEFT_SOFT);
        } else if (Tools.checkBoxInter(SceneCanvas.self.game.battle.returnArea, new short[]{(short) x, (short) y, 1, 1})) {
            keyPressed(Key.RIGHT_SOFT);
        }
    }
}
