/*
 * Turns key presses during walking play into in-world actions: it opens a treasure box and grants
 * its contents, starts a scripted chat with a nearby sprite that is not in the team, opens the
 * status board or the service menu, toggles sword flight, and frees the camera. Every read and
 * write goes through the shared SceneCanvas.self.game instance and static fields on GameData,
 * SmsPan and SystemPan. Keys are handled only in STATE_GAMEING. An open chat board takes all
 * input; otherwise actions need GAME_WALK with no event auto-playing. On FIRE, a pending manual
 * event comes before a box, and a box comes before a chat area.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class GameController{

	public static void keyPressed(int keyCode){
		if(SceneCanvas.self.game.state == Game.STATE_GAMEING){
			if(SceneCanvas.self.game.inChating && SceneCanvas.self.game.chatBoard != null){
				SceneCanvas.self.game.chatBoard.keyPressed(keyCode);
			}
			else if(SceneCanvas.self.game.gameState == Game.GAME_WALK && (SceneCanvas.self.game.eventManager == null || !SceneCanvas.self.game.eventManager.inEventAutoPlay))	{//只能在走动时选择搜索宝箱
				if(keyCode == Canvas.FIRE){//OK
					// A pending manual event takes over the OK key, so boxes and chats nearby are
					// ignored until it has run.
					if(SceneCanvas.self.game.eventManager != null && SceneCanvas.self.game.eventManager.inManualEvent){
						SceneCanvas.self.game.eventManager.startEvent(SceneCanvas.self.game.eventManager.manualEvent);
					}
					else if(SceneCanvas.self.game.inTreasureBoxArea){
						Box tBox = SceneCanvas.self.game.treasureBox;
						boolean canOpen = false;
						boolean useLockSkill = false;
						// smsType 0 opens freely and 1 needs the purchased box skill; any other
						// value leaves canOpen false and ends at the "锁住了" message.
						if(tBox.smsType == 0)canOpen = true;
						else if(tBox.smsType == 1){
							if(SmsPan.buy_openBox) canOpen = true;
							else{
								// Offers the purchase and returns without opening; the box stays
								// closed until buy_openBox is set.
								SceneCanvas.self.game.externalSms(SmsPan.smsAllType[24][0], "神秘高级宝箱，可能暗含高级物品和装备，需学会绝技“天山折梅手”方可开启，是否现在开启该技能？", 2,(byte)0,(byte)1);
								return;
							}
						}
						if(canOpen){
							// The item check blocks only when the bag is already full; it does not
							// count the box's item entries.
							if(tBox.items != null && GameData.getItemSum() >= GameData.itemBoxSum){
								String note = "包裹中道具格子已满，无法开启宝箱，请及时清理";
								SceneCanvas.self.showMeg(note, Message.SHOW_INFO, 0);
								return;
							}
							else if(tBox.equips != null){
								// Sums the piece counts in column 1, e.g. {{5,2},{7,1}} gives 3,
								// so with 18 of 20 slots used, 21 > 20 blocks and the message
								// reads "剩2".
								int amt = 0;
								for(int t = 0; tBox.equips != null && t < tBox.equips.length; t++){
									amt += tBox.equips[t][1];
								}
								if(GameData.getEquipSum() + amt > GameData.equipBoxSum){
									StringBuffer bf = new StringBuffer();
									bf.append("包裹中装备容量");
									if(GameData.equipBoxSum - GameData.getEquipSum() > 0)bf.append("剩").append(GameData.equipBoxSum - GameData.getEquipSum());
									else bf.append("已满");
									bf.append("，无法开启宝箱，请及时清理");
									SceneCanvas.self.showMeg(bf.toString(), Message.SHOW_INFO, 0);									
									return;
								}
							}
							// openedBox gets each id only once, so reopening an emptied box does
							// not change the remaining count below.
							tBox.setState(1);
							if(!Tools.intArrContain(GameData.openedBox, tBox.id))GameData.openedBox = Tools.addToShortArr(GameData.openedBox, tBox.id);

							Vector vc = new Vector();
							if(useLockSkill)vc.addElement("使用开锁技能");
							if(tBox.money > 0){
								vc.addElement("获得<1>银两" + tBox.money + "</>");
								GameData.money += tBox.money;
								// Money, items, materials, equips and artifacts are cleared after being
								// granted, so a reopened box yields only "空箱子".
								tBox.money = 0;
							}
							// The single index t is reused and reset by each later loop.
							int t = 0;
							if(tBox.items != null){
								GameData.readItemData();
								for(; t < tBox.items.length; t++){
									short itemIndex = GameData.getItemNumberIndex(tBox.items[t][0]);
									// Item ids with no library entry are skipped, both in the
									// message and in the grant.
									if(itemIndex < 0)continue;
									vc.addElement("获得<1>" + GameData.itemLib[itemIndex] + tBox.items[t][1] + "个</>");
									GameData.addItem(tBox.items[t][0],tBox.items[t][1]);
								}
								tBox.items = null;
							}
							if(tBox.mats != null){
								GameData.readItemData();
								for(t = 0; t < tBox.mats.length; t++){
									// The material name is looked up by id / 10, e.g. id 35 reads
									// stuffLib[3].
									vc.addElement("获得<1>" + GameData.stuffLib[tBox.mats[t][0] / 10] + tBox.mats[t][1] + "个</>");
									GameData.addStuff(tBox.mats[t][0], tBox.mats[t][1]);
								}
								tBox.mats = null;
							}
							if(tBox.equips != null){
								Equip.readEquipData();
								for(t = 0; t < tBox.equips.length; t++){
									short equipIndex = Equip.getEqNumberIndex(tBox.equips[t][0]);
									if(equipIndex < 0)continue;
									vc.addElement("获得<1>" + Equip.eqNameArr[equipIndex] + tBox.equips[t][1] + "件</>");
									// Each piece is added to the bag on its own; a third column,
									// when present, is passed along, otherwise -1.
									for(int j = 0; j < tBox.equips[t][1]; j++){
										if(tBox.equips[t].length >= 3){
											GameData.addEquipToBag(tBox.equips[t][0], tBox.equips[t][2]);
										}
										else{
											GameData.addEquipToBag(tBox.equips[t][0], (byte)-1);
										}
									}
								}
								tBox.equips = null;
							}
							// When GameData.artifacts is null, this block is skipped and the box
							// keeps its artifact list.
							if(GameData.artifacts != null && tBox.artifacts != null){
								for(t = 0; t < tBox.artifacts.length; t++){
									byte anum = tBox.artifacts[t];
									byte fsum = (byte)GameData.artifacts.length;
									for(int j = 0; j < fsum; j++){
										// Every entry whose number matches is marked as owned and
										// listed.
										if(GameData.artifacts[j] != null && GameData.artifacts[j].number == anum){
											GameData.artifacts[j].isHave = true;
											vc.addElement("获得<1>神器 " + GameData.artifacts[j].name + "</>");
										}
									}
								}
								tBox.artifacts = null;
							}
							// Shown only when nothing at all was granted.
							if(vc.size() <= 0)vc.addElement("空箱子");
							// The remaining count is the scene total minus the opened ids, e.g. 30
							// - 12 = 18.
							vc.addElement("当前还有<1>" + (Box.allSceneBoxAmount - GameData.openedBox.length) + "</>个宝箱未开启（包括隐藏宝箱），请注意搜索！");
							StringBuffer bf = new StringBuffer();
							// The lines are joined with "|" and no trailing separator.
							for(t = 0; t < vc.size(); t++){
								bf.append(vc.elementAt(t));
								if(t != vc.size() - 1)bf.append("|");
							}
							SceneCanvas.self.showMeg(bf.toString(), Message.SHOW_INFO, 0);
						}
						else{
							SceneCanvas.self.showMeg("锁住了", Message.SHOW_INFO, 0);
						}
					}
					else if(SceneCanvas.self.game.inChatArea){
						MySprite tSprite = SceneCanvas.self.game.chatSprite;
						boolean inTeam = false;
						// Team membership is tested by reference, not by id.
						for(int t = 0; GameData.teamRoles != null && t < GameData.teamRoles.length; t++){
							if(tSprite == GameData.teamRoles[t])inTeam = true;
						}
						// Only sprites outside the team with a positive id can be talked to.
						if(!inTeam && tSprite.id > 0){//非队员
							if(Config.isClearPool){
								Pool.clearAll();
							}
							// The script file is chosen by scene number, e.g. scene 3 reads
							// "/bin/s3c.txt".
							String chatFile = Tools.readUTFFile("/bin/s" + GameData.sceneNum + "c.txt");
							if(chatFile != null){
								/*
								 * 先遍历一次找到需要的剧情，若没有则找默认剧情，找到后输出剧情。
								 */
								String roleAllChat = Tools.getSubString(chatFile, "role" + tSprite.id + ":", "role" + tSprite.id + "End");
								byte groupAmount = Tools.getByteProperty(roleAllChat, "amount");
								String[][] scriptAll = null;
								byte t = 0;
								// The first pass finds the default group, which is one with no
								// phase list or with exactly {0}.
								for(; t < groupAmount; t++){
									String groupContent = Tools.getSubString(roleAllChat, "group" + (t+1) + ":", "group" + (t+1) + "End");
									byte[] groupPhase = Tools.getByteArrProperty(groupContent, "phase");
									if(groupPhase == null || (groupPhase != null && groupPhase.length == 1 && groupPhase[0] == 0)){
										scriptAll = Tools.getStrLineArrEx2(groupContent,"script:", "scriptEnd",null);
										break;
									}
								}
								boolean find = false;
								String[][] script = null;
								// The second pass takes the first group whose phase list contains
								// the current phase; if none matches, the default from the first
								// pass is used.
								for(t = 0; t < groupAmount; t++){
									String groupContent = Tools.getSubString(roleAllChat, "group" + (t+1) + ":", "group" + (t+1) + "End");
									byte[] groupPhase = Tools.getByteArrProperty(groupContent, "phase");
									if(Tools.intArrContain(groupPhase, GameData.phase)){
										script = Tools.getStrLineArrEx2(groupContent,"script:", "scriptEnd",null);
										find = true;
										break;
									}
								}
								if(!find && scriptAll != null){
									script = scriptAll;
									find = true;
								}
								// Without an event manager, the script is found but no chat
								// starts.
								if(find && script != null && SceneCanvas.self.game.eventManager != null){
									Event chatEvent = new Event();
									chatEvent.script = script;
									chatEvent.chatSprite = tSprite;
									SceneCanvas.self.game.eventManager.startEvent(chatEvent);
								}
							}
						}
					}
				}
				else if(keyCode == Key.LEFT_SOFT){//读取状态面板
					// The status board opens only when no message is shown, no chat or fade is
					// running and no event is auto-playing.
					if(!SceneCanvas.self.showMeg && !SceneCanvas.self.game.inChating && !SceneCanvas.self.game.fadeeffect.inFading() && (SceneCanvas.self.game.eventManager == null || !SceneCanvas.self.game.eventManager.inEventAutoPlay)){
						showStatusBoard();
					}
				}
				else if(keyCode == Key.RIGHT_SOFT){
					if(!SceneCanvas.self.showMeg && !SceneCanvas.self.game.inChating && !SceneCanvas.self.game.fadeeffect.inFading() && (SceneCanvas.self.game.eventManager == null || !SceneCanvas.self.game.eventManager.inEventAutoPlay)) {
						// Resources are freed before the menu list replaces MainMenu and the state
						// switches to GAME_CHOOSE.
						SceneCanvas.self.game.clearRes();
						if(Config.isClearPool) {
							Pool.clearAll();
						}
						String[] nameList = { "超值服务", "随身商店", "礼包奖励" };
						SceneCanvas.self.game.MainMenu = nameList;

						SystemPan.initSelecteList(SceneCanvas.self.game.MainMenu, true, true);
						SceneCanvas.self.game.gameState = Game.GAME_CHOOSE;
					}
				}
				else if(keyCode == Canvas.KEY_NUM9){//御剑飞行
					// Without a flight purchase, and outside debug mode, the key only offers the
					// purchase.
					if(SmsPan.buyFlyTimes<=0 && !Config.debug){
						SceneCanvas.self.game.externalSms(SmsPan.smsAllType[17][0],"“御剑飞行”，驾驭飞剑自由翱翔（穿越碰撞，同时不遇敌），并增加全队人员（包括后面加入队伍的人）" +
								MySprite.PR_NAME[0] + "最大值" + SmsPan.flyAddAtkDef[0] + "，" + 
								MySprite.PR_NAME[1] + "最大值" + SmsPan.flyAddAtkDef[1] + "，" + 
								MySprite.PR_NAME[2] + SmsPan.flyAddAtkDef[2] + "，" + 
								MySprite.PR_NAME[3] + SmsPan.flyAddAtkDef[3] + "，" + 
								MySprite.PR_NAME[5] + SmsPan.flyAddAtkDef[4] + "（点击飞行标识开启、关闭），是否学习此绝技？", 2,(byte)0,(byte)1);
					}
					else{
						// While flying, the key tries to land at the leading role's position;
						// checkEndFly decides if that spot is allowed.
						if(Game.inTaroma){//降落
							if(!SceneCanvas.self.game.checkEndFly()){
								SceneCanvas.self.showMeg("抱歉，此处不可降落，请换一个位置！", Message.SHOW_INFO, 0);
							}
							else{
								GameData.teamRoles[GameData.firstRoleIndex].endFly(GameData.teamRoles[GameData.firstRoleIndex].xPosition,
										GameData.teamRoles[GameData.firstRoleIndex].yPosition, 
										GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
							}
						}
						else  if(!SceneCanvas.self.game.checkStartFly()){//飞行
							StringBuffer bf = new StringBuffer();
							bf.append("抱歉，该场景不可使用<1>");
							bf.append("“御剑飞行”");
							bf.append("</>");
							SceneCanvas.self.showMeg(bf.toString(), Message.SHOW_INFO, 0);
						}
						else{
							// Flight starts from the leading role's current position and facing.
							GameData.teamRoles[GameData.firstRoleIndex].startFly(GameData.teamRoles[GameData.firstRoleIndex].xPosition,
									GameData.teamRoles[GameData.firstRoleIndex].yPosition, 
									GameData.teamRoles[GameData.firstRoleIndex].currentDirect);
						}
					}
				}
				else if(keyCode == Canvas.KEY_NUM7){//锁定、释放视角
					// Turns on free scrolling and clears the custom focus flag.
					Config.freeScroll = true;
					SceneCanvas.self.game.customFocusComplete = false;
				}
			}
		}
	}

	/**
	 * Does nothing during a battle. It frees resources, and the optional gc and 200 ms sleep give
	 * memory time to be reclaimed before the new SystemPan is built.
	 */
	private static void showStatusBoard(){
		if(SceneCanvas.self.game.battle == null) {
			SceneCanvas.self.game.clearRes();
			if(Config.isClearPool) {
				Pool.clearAll();
			}
			if(Config.moreSleep){
				try{
					System.gc();
					Thread.sleep(200L);
				}catch(InterruptedException e){
					e.printStackTrace();
				}
			}
			SceneCanvas.self.game.systemPan = new SystemPan();
			SceneCanvas.self.game.gameState = Game.GAME_STATUS;
			// roles must be set before init, and the saved index is checked against it next.
			SystemPan.roles = GameData.getBattleTeam();
			// Resets a stale selection, e.g. index 3 with only 2 roles becomes 0.
			if(SystemPan.lastUseObjectIndex > SystemPan.roles.length - 1) SystemPan.lastUseObjectIndex = 0;
			SceneCanvas.self.game.systemPan.init();
			SceneCanvas.self.game.systemPan.visible = true;
		}
	}
}
