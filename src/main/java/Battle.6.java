import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Battle {

    MySprite[] roles;
    MySprite[] enemySprite;
    byte roleIndex;
    byte enemyIndex;

    private NumberEffects[] numEffect;
    private NumberEffects[] numEffect2;
    private Image mpNum;
    private byte mpNumW;
    private byte mpNumH;
    private Image hitHpNum;
    private byte hitHpNumW;
    private byte hitHpNumH;
    private Image bigHpNum;
    private byte bigHpNumW;
    private byte bigHpNumH;
    private Image dodgeImg;
    private Animate[] skillEffectAni;
    /**
     * Row i is {type, amount, second amount}. Type 0 means nothing pending. Index i is shared with
     * skillEffectAni and with enemySprite or roles, so those arrays must be at least as long.
     */
    private int[][] effectDamage;
    byte battleState;
    private boolean isCrit;

    private Animate battleEffectAni;
    /**
     * Rows are read as {attackStep to match, frame, x percent, x offset, y percent, y offset}. All
     * six bytes must be present in each row.
     */
    private byte[][] effectStep;
    private byte attackStep;

    private void drawEffect(Graphics g, int rectA, int rectB, int rectC, int rectD) {
        if (battleEffectAni == null) {
            return;
        }
        // Every row whose step equals attackStep is painted, so one step can draw several frames
        // at different spots.
        for (short i = 0; effectStep != null && i < effectStep.length; i++) {
            if (effectStep[i][0] == attackStep) {
                byte frame = effectStep[i][1];
                byte recX = effectStep[i][2];
                byte xOffX = effectStep[i][3];
                byte recY = effectStep[i][4];
                byte yOffY = effectStep[i][5];
                battleEffectAni.setFrame(frame);
                // Each row of effectStep is {step, frame, x percent, x offset, y percent, y
                // offset}. The position is a percentage across the rectangle plus a pixel offset.
                // For example, rectA=10, rectC=110, recX=50, xOff=5 gives (100*50/100+10)+5 = 65.
                // The result is narrowed to short, so values outside -32768..32767 wrap.
                battleEffectAni.xPosition = (short) ((short) ((rectC - rectA) * recX / 100 + rectA) + xOffX);
                battleEffectAni.yPosition = (short) ((short) ((rectD - rectB) * recY / 100 + rectB) + yOffY);
                battleEffectAni.paint(g);
            }
        }
    }

    /**
     * Positions and paints each pending skill animation over its target. It frees the animation
     * when done.
     */
    private void drawSkillEffect(Graphics g) {
        if (effectDamage == null) {
            return;
        }
        // The byte index limits this to 127 entries.
        for (byte i = 0; i < effectDamage.length; i++) {
            if (effectDamage[i] == null || effectDamage[i][0] == 0) {
                continue;
            }
            if (battleState == 2) {
                short enemyX = (short) (enemySprite[i].xPosition + enemySprite[i].battleWidth + 20);
                short enemyY = (short) (enemySprite[i].yPosition - enemySprite[i].battleHeight - 10);
                skillEffectAni[i].setPosition(enemyX, enemyY);
            } else {
                short roleX = (short) (roles[i].bxPosition - roles[i].battleWidth - 20);
                short roleY = (short) (roles[i].byPosition - roles[i].battleHeight);
                skillEffectAni[i].setPosition(roleX, roleY);
            }
            boolean isDone = false;
            // Reaching the last frame ends the effect without painting that frame. The slot is
            // nulled and the type is reset to 0, so later passes skip the row.
            if (skillEffectAni[i].getFrame() >= skillEffectAni[i].getFrameLength() - 1) {
                isDone = true;
                skillEffectAni[i] = null;
            } else {
                skillEffectAni[i].paint(g);
                // Frames advance only on even thread steps, so the animation runs at half the
                // thread rate.
                if (SceneCanvas.self.threadStep % 2 == 0) {
                    skillEffectAni[i].nextFrame(false);
                }
            }
            if (isDone) {
                effectDamage[i][0] = 0;
            }
        }
    }

    /**
     * When this is true at entry, skillEffeDamage returns without applying anything. It is set
     * after each entry is applied.
     */
    private boolean haveEffectDamage;

    /**
     * Applies each pending effectDamage row to the actors and queues floating numbers in
     * numEffect2. With battleState 2, row i acts on enemySprite[i] and roles[roleIndex] is the
     * other side. Otherwise row i acts on roles[i] and enemySprite[enemyIndex] is the other side.
     */
    private void skillEffeDamage() {
        if (effectDamage == null) {
            return;
        }
        if (haveEffectDamage) {
            return;
        }
        for (byte i = 0; i < effectDamage.length; i++) {
            // The flag is cleared at the start of every entry, so the check further down never
            // skips an entry in this loop.
            if (haveEffectDamage) {
                haveEffectDamage = false;
            }
            if (effectDamage[i] == null) {
                continue;
            }
            if (haveEffectDamage) {
                continue;
            }
            // This is the other side's number position. The branch for other battle states
            // replaces it with enemySprite[enemyIndex]'s position.
            short selfX = (short) (roles[roleIndex].bxPosition - roles[roleIndex].battleWidth / 2 + 10);
            short selfY = (short) (roles[roleIndex].byPosition - roles[roleIndex].battleHeight);

            if (battleState == 2) {
                short enemyX = (short) (enemySprite[i].xPosition + enemySprite[i].battleWidth + 20);
                short enemyY = (short) (enemySprite[i].yPosition - enemySprite[i].battleHeight + 10);
                // Type 1 changes only the target's HP, and only while that HP is above zero.
                if (effectDamage[i][0] == 1) {
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        // Entry 0 is always paired with entry 1 in changeValue calls, and entry 2
                        // with entry 3.
                        enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0],
                                enemySprite[i].enemy.enBaseData[1], -effectDamage[i][1]);
                        if (effectDamage[i][1] > 0) {
                            numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                    enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                        }
                    }
                }
                else if (effectDamage[i][0] == 2) {
                    addHP(roles[roleIndex], effectDamage[i][1]);
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0],
                                enemySprite[i].enemy.enBaseData[1], -effectDamage[i][1]);
                    }
                    if (effectDamage[i][1] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX, selfY,
                                hitHpNum, hitHpNumW, hitHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                    }
                } else if (effectDamage[i][0] == 3) {
                    addMP(roles[roleIndex], effectDamage[i][1]);
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0],
                                enemySprite[i].enemy.enBaseData[1], -effectDamage[i][1]);
                    }
                    if (effectDamage[i][1] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX, selfY, mpNum, mpNumW, mpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                    }
                } else if (effectDamage[i][0] == 4) {
                    addHP(roles[roleIndex], effectDamage[i][1]);
                    addMP(roles[roleIndex], effectDamage[i][1]);
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0],
                                enemySprite[i].enemy.enBaseData[1], -effectDamage[i][1]);
                        enemySprite[i].enemy.enBaseData[2] = changeValue(enemySprite[i].enemy.enBaseData[2],
                                enemySprite[i].enemy.enBaseData[3], -effectDamage[i][1]);
                    }
                    if (effectDamage[i][1] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX - 20, selfY + 15, mpNum, mpNumW, mpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                enemyX - 20, enemyY + 15, mpNum, mpNumW, mpNumH, 0);
                    }
                } else if (effectDamage[i][0] == 5) {
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        enemySprite[i].goAround_attOff = (byte) effectDamage[i][1];
                        enemySprite[i].attOff_temporary -= (short) effectDamage[i][2];
                    }
                } else if (effectDamage[i][0] == 6) {
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        roles[roleIndex].statusData[3] = changeValue(roles[roleIndex].statusData[3],
                                roles[roleIndex].getBattleTotalHPMax(), -effectDamage[i][1]);
                        enemySprite[i].enemy.enBaseData[0] = changeValue(enemySprite[i].enemy.enBaseData[0],
                                enemySprite[i].enemy.enBaseData[1], -effectDamage[i][2]);
                        if (effectDamage[i][1] > 0) {
                            numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                    selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                        }
                        if (effectDamage[i][2] > 0) {
                            numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][2]),
                                    enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                        }
                    }
                } else if (effectDamage[i][0] == 7) {
                    // The number must be queued before HP is set to zero, because it shows the HP
                    // that remained.
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(enemySprite[i].enemy.enBaseData[0])
                                , enemyX, enemyY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                        enemySprite[i].enemy.enBaseData[0] = 0;
                    }
                } else if (effectDamage[i][0] == 8) {
                    if (enemySprite[i].enemy.enBaseData[0] > 0) {
                        enemySprite[i].goAround_stop_act = (byte) effectDamage[i][1];
                    }
                }
            } else {
                selfX = (short) (enemySprite[enemyIndex].xPosition + enemySprite[enemyIndex].battleWidth - 10);
                selfY = (short) (enemySprite[enemyIndex].yPosition - enemySprite[enemyIndex].battleHeight - 10);
                short roleX = (short) (roles[i].bxPosition - roles[i].battleWidth / 2 - 35);
                short roleY = (short) (roles[i].byPosition - roles[i].battleHeight + 25);
                if (effectDamage[i][0] == 1) {
                    if (roles[i].statusData[3] > 0) {
                        roles[i].statusData[3] = changeValue(roles[i].statusData[3],
                                roles[i].getBattleTotalHPMax(), -effectDamage[i][1]);
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                roleX, roleY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                    }
                }
                else if (effectDamage[i][0] == 2) {
                    if (roles[i].statusData[3] > 0) {
                        roles[i].statusData[3] = changeValue(roles[i].statusData[3],
                                roles[i].getBattleTotalHPMax(), -effectDamage[i][1]);
                    }
                    enemySprite[enemyIndex].enemy.enBaseData[0] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[0],
                            enemySprite[enemyIndex].enemy.enBaseData[1], effectDamage[i][1]);
                    if (effectDamage[i][1] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                roleX, roleY,
                                bigHpNum, bigHpNumW, bigHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                    }
                } else if (effectDamage[i][0] == 3) {
                    if (roles[i].statusData[3] > 0) {
                        roles[i].statusData[3] = changeValue(roles[i].statusData[3],
                                roles[i].getBattleTotalHPMax(), -effectDamage[i][1]);
                    }
                    enemySprite[enemyIndex].enemy.enBaseData[2] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[2],
                            enemySprite[enemyIndex].enemy.enBaseData[3], effectDamage[i][1]);
                    if (effectDamage[i][1] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                roleX, roleY,
                                bigHpNum, bigHpNumW, bigHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX, selfY, mpNum, mpNumW, mpNumH, 0);
                    }
                } else if (effectDamage[i][0] == 4) {
                    if (roles[i].statusData[3] > 0) {
                        roles[i].statusData[3] = changeValue(roles[i].statusData[3],
                                roles[i].getBattleTotalHPMax(), -effectDamage[i][1]);
                        roles[i].statusData[5] = changeValue(roles[i].statusData[5],
                                roles[i].getBattleTotalMPMax(), -effectDamage[i][1]);
                    }
                    enemySprite[enemyIndex].enemy.enBaseData[0] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[0],
                            enemySprite[enemyIndex].enemy.enBaseData[1], effectDamage[i][1]);
                    enemySprite[enemyIndex].enemy.enBaseData[2] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[2],
                            enemySprite[enemyIndex].enemy.enBaseData[3], effectDamage[i][1]);
                    if (effectDamage[i][1] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                roleX, roleY,
                                bigHpNum, bigHpNumW, bigHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                roleX + 20, roleY + 20, mpNum, mpNumW, mpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                        numEffect2 = addHeadNum(numEffect2, "+" + String.valueOf(effectDamage[i][1]),
                                selfX + 20, selfY + 20, mpNum, mpNumW, mpNumH, 0);
                    }
                } else if (effectDamage[i][0] == 5) {
                    // Unlike the enemy branch, this subtraction is not narrowed to short first.
                    if (roles[i].statusData[3] > 0) {
                        roles[i].goAround_attOff = (byte) effectDamage[i][1];
                        roles[i].attOff_temporary -= effectDamage[i][2];
                    }
                } else if (effectDamage[i][0] == 6) {
                    if (roles[i].statusData[3] > 0) {
                        enemySprite[enemyIndex].enemy.enBaseData[0] = changeValue(enemySprite[enemyIndex].enemy.enBaseData[0],
                                enemySprite[enemyIndex].enemy.enBaseData[1], -effectDamage[i][1]);
                        roles[i].statusData[3] = changeValue(roles[i].statusData[3],
                                roles[i].getBattleTotalHPMax(), -effectDamage[i][2]);
                        if (effectDamage[i][1] > 0) {
                            numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][1]),
                                    selfX, selfY, hitHpNum, hitHpNumW, hitHpNumH, 0);
                        }
                        if (effectDamage[i][2] > 0) {
                            numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(effectDamage[i][2]),
                                    roleX, roleY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                        }
                    }
                } else if (effectDamage[i][0] == 7) {
                    if (roles[i].statusData[3] > 0) {
                        numEffect2 = addHeadNum(numEffect2, "-" + String.valueOf(roles[i].statusData[3])
                                , roleX, roleY, bigHpNum, bigHpNumW, bigHpNumH, 0);
                        roles[i].statusData[3] = 0;
                    }
                } else if (effectDamage[i][0] == 8) {
                    if (roles[i].statusData[3] > 0) {
                        roles[i].goAround_stop_act = (byte) effectDamage[i][1];
                    }
                }
            }
            haveEffectDamage = true;
        }
    }

    /**
     * Shows the difference between current HP/MP and the hpLast/mpLast snapshot for every actor.
     * Mode 1 shows enemy losses, role HP changes and role MP gains. Mode 2 shows enemy gains, role
     * changes of both signs, or the dodge word. Unchanged values add nothing.
     */
    private void createHeadNum(Graphics g, int mType) {
        if (mType == 1) {
            for (byte j = 0; j < enemySprite.length; j++) {
                int hpChangeNum = enemySprite[j].enemy.enBaseData[0] - enemySprite[j].hpLast;
                if (hpChangeNum < 0) {
                    // Crits use the bigger digit image. Otherwise the hit image is used.
                    if (isCrit) {
                        // A negative int already carries its minus sign. Positive changes get "+"
                        // added by hand.
                        numEffect = addHeadNum(numEffect, String.valueOf(hpChangeNum),
                                enemySprite[j].xPosition,
                                enemySprite[j].yPosition - enemySprite[j].battleHeight - 10,
                                bigHpNum, bigHpNumW, bigHpNumH, 0);
                    } else {
                        numEffect = addHeadNum(numEffect, String.valueOf(hpChangeNum),
                                enemySprite[j].xPosition,
                                enemySprite[j].yPosition - enemySprite[j].battleHeight - 10,
                                hitHpNum, hitHpNumW, hitHpNumH, 0);
                    }
                }
                int mpChangeNum = enemySprite[j].enemy.enBaseData[2] - enemySprite[j].mpLast;
                if (mpChangeNum < 0) {
                    // The MP number is raised 15 pixels when HP also changed, so the two numbers
                    // do not overlap. For example, if battleHeight is 40 and HP changed, it is
                    // drawn at yPosition-65.
                    numEffect = addHeadNum(numEffect, String.valueOf(mpChangeNum),
                            enemySprite[j].xPosition, enemySprite[j].yPosition - enemySprite[j].battleHeight - 10 - (hpChangeNum != 0 ? 15 : 0),
                            mpNum, mpNumW, mpNumH, 0);
                }
            }
            for (byte j = 0; j < roles.length; j++) {
                int hpChangeNum = roles[j].statusData[3] - roles[j].hpLast;
                if (hpChangeNum > 0) {
                    if (isCrit) {
                        numEffect = addHeadNum(numEffect, "+" + hpChangeNum,
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight,
                                bigHpNum, bigHpNumW, bigHpNumH, 0);
                    } else {
                        numEffect = addHeadNum(numEffect, "+" + hpChangeNum,
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight,
                                hitHpNum, hitHpNumW, hitHpNumH, 0);
                    }
                } else if (hpChangeNum < 0) {
                    numEffect = addHeadNum(numEffect, String.valueOf(hpChangeNum),
                            roles[j].bxPosition,
                            roles[j].byPosition - roles[j].battleHeight,
                            hitHpNum, hitHpNumW, hitHpNumH, 0);
                }

                int mpChangeNum = roles[j].statusData[5] - roles[j].mpLast;
                if (mpChangeNum > 0) {
                    numEffect = addHeadNum(numEffect, "+" + mpChangeNum,
                            roles[j].bxPosition,
                            roles[j].byPosition - roles[j].battleHeight - (hpChangeNum != 0 ? 15 : 0),
                            mpNum, mpNumW, mpNumH, 0);
                }
            }
        }
        if (mType == 2) {
            for (byte j = 0; j < enemySprite.length; j++) {
                int hpChangeNum = enemySprite[j].enemy.enBaseData[0] - enemySprite[j].hpLast;
                if (hpChangeNum > 0) {
                    numEffect = addHeadNum(numEffect, "+" + hpChangeNum,
                            enemySprite[j].xPosition,
                            enemySprite[j].yPosition - enemySprite[j].battleHeight - 10,
                            hitHpNum, hitHpNumW, hitHpNumH, 0);
                }
                int mpChangeNum = enemySprite[j].enemy.enBaseData[2] - enemySprite[j].mpLast;
                if (mpChangeNum > 0) {
                    numEffect = addHeadNum(numEffect, "+" + mpChangeNum,
                            enemySprite[j].xPosition, enemySprite[j].yPosition - enemySprite[j].battleHeight - 10 - (hpChangeNum != 0 ? 15 : 0),
                            mpNum, mpNumW, mpNumH, 0);
                }
            }
            for (byte j = 0; j < roles.length; j++) {
                // A dodging living role shows only the dodge image, and its HP and MP changes are
                // not shown.
                if (roles[j].dodgeSuccess && roles[j].statusData[3] > 0) {
                    // Loaded on first use and cached in dodgeImg. If loading returns null, no
                    // dodge word is added.
                    if (dodgeImg == null) {
                        dodgeImg = Pool.getImageFromPool("/battle/miss.png", 1);
                    }
                    if (dodgeImg != null) {
                        numEffect = addHeadNum(numEffect, "\u95ea\u907f",
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight,
                                dodgeImg, dodgeImg.getWidth() / 2, dodgeImg.getHeight(), 0);
                    }
                } else {
                    int hpChangeNum = roles[j].statusData[3] - roles[j].hpLast;
                    if (hpChangeNum > 0) {
                        numEffect = addHeadNum(numEffect, "+" + hpChangeNum,
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight,
                                hitHpNum, hitHpNumW, hitHpNumH, 0);
                    } else if (hpChangeNum < 0) {
                        numEffect = addHeadNum(numEffect, String.valueOf(hpChangeNum),
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight,
                                hitHpNum, hitHpNumW, hitHpNumH, 0);
                    }

                    int mpChangeNum = roles[j].statusData[5] - roles[j].mpLast;
                    if (mpChangeNum > 0) {
                        numEffect = addHeadNum(numEffect, "+" + mpChangeNum,
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight - (hpChangeNum != 0 ? 15 : 0),
                                mpNum, mpNumW, mpNumH, 0);
                    } else if (mpChangeNum < 0) {
                        numEffect = addHeadNum(numEffect, String.valueOf(mpChangeNum),
                                roles[j].bxPosition,
                                roles[j].byPosition - roles[j].battleHeight - (hpChangeNum != 0 ? 15 : 0),
                                mpNum, mpNumW, mpNumH, 0);
                    }
                }
            }
        }
    }

    /**
     * Image-digit form. Both colours are passed as 0. Every caller stores the returned array,
     * since the array passed in may not be the one returned.
     */
    private NumberEffects[] addHeadNum(NumberEffects[] numEffect, String word, int x, int y, Image img,
            int imgW, int imgH, int imgSpace) {
        return addHeadNum(numEffect, word, x, y, img, imgW, imgH, imgSpace, 0, 0);
    }

    /**
     * Colour-text form. No image is passed, and the image width, height and spacing are all 0.
     */
    private NumberEffects[] addHeadNum(NumberEffects[] numEffect, String word, int x, int y, int fontColor, int boardColor) {
        return addHeadNum(numEffect, word, x, y, null, 0, 0, 0, fontColor, boardColor);
    }

}
