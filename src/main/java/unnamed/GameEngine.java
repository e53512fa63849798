/*
 * Runs a small tile-based game through static state and static entry points, with all coordinates
 * in world units where 7680 make one tile, since tile indices are position / 7680. initState
 * builds a level's objects and wave tables, and resetLevel places the camera, cursor and panel.
 * update and paint then branch on HG.getState(): 0 is the level-select strip, 1 is play, and 2
 * saves and returns to 1. onKeyPressed edits the same cursor, selection and panel fields that
 * update advances and paint reads. initState(2) has to run before resetLevel(1) and the state-1
 * update or paint, because those read levelData, sprites, battle, towers and waves without null
 * checks.
 */
package unnamed;

import hg.HG;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameEngine
{
	/**
	 * Built by initState(2) from the current level. resetLevel reads its width and height in tiles
	 * to derive mapWidth and mapHeight.
	 */
	private static TileMap levelData;
	public static TerrainMap terrain;
	public static TileGrid tileGrid;
	public static SpriteManager sprites;
	public static SpawnManager battle;
	private static TowerManager towers;
	public static WaveManager waves;
	public static ScriptRunner script;
	public static UnitPool units;
	private static UnitPool enemyUnits;
	public static ArmyStats army;
	public static EffectPlayer hud;
	/**
	 * Top-left of the view in world units. Each play tick clamps it to 0..mapWidth and
	 * 0..mapHeight.
	 */
	public static int cameraX;
	public static int cameraY;
	/**
	 * cameraX rounded down to a multiple of 7680 / tileSize, which is 240 at tileSize 32 and
	 * equals one screen pixel. paint recomputes it each frame, and most world sprites are drawn
	 * relative to it.
	 */
	private static int tileOffsetX;
	private static int tileOffsetY;
	/**
	 * Largest allowed cameraX: the level width in world units minus the full view width. Example:
	 * 20 tiles on a 240-pixel screen gives halfViewW 120 * 7680 / 32 = 28800, so mapWidth is
	 * 153600 - 57600 = 96000.
	 */
	public static int mapWidth;
	public static int mapHeight;
	private static int lastX;
	private static int lastY;
	/**
	 * Half the screen size converted to world units: pixels * 7680 / tileSize, set in resetLevel.
	 */
	public static int halfViewW;
	public static int halfViewH;
	/**
	 * Camera target. The easing blocks in update move cameraX/cameraY toward it and hand any part
	 * past the map edges to the cursor.
	 */
	private static int camTargetX;
	private static int camTargetY;
	/**
	 * Cursor position relative to cameraX/cameraY in world units. The play tick keeps it at least
	 * edgeMargin inside each view edge.
	 */
	public static int viewX;
	public static int viewY;
	/**
	 * Multiplier for cursor steps. Each held direction press adds one, up to maxDragSpeed, and
	 * onKeyReleased resets it to baseSpeed.
	 */
	private static int dragSpeed;
	private static int maxDragSpeed;
	private static int baseSpeed;
	/**
	 * Ranges 0..maxTime. It rises while the cursor is less than two tiles (15360) from the top of
	 * the view and falls otherwise, and paint passes it to CommandPanel.paintBars.
	 */
	private static int scrollTimer;
	/**
	 * Set to 1920, a quarter tile, in resetLevel. It is the minimum gap between the cursor and a
	 * view edge, and between a unit and the playfield border.
	 */
	public static int edgeMargin;
	public static int maxTime;
	/**
	 * Cursor step per press is speedScale * dragSpeed * HG.CURRENT_DELAY / 100. Example: 768 * 1 *
	 * 100 / 100 = 768 units, a tenth of a tile.
	 */
	private static int speedScale;
	private static boolean pauseFlag;
	private static boolean selectFlag;
	private static boolean loadingDone;
	public static int mapPixelHeight;
	public static int mapPixelWidth;
	private static int frameCounter;
	/**
	 * Ranges 0..maxTime. It rises while cameraLocked is false and falls while it is true, and goes
	 * to paintBars with scrollTimer.
	 */
	private static int shakeTimer;
	public static boolean cameraLocked;
	/**
	 * In build mode each play tick recomputes it as the unit nearest the cursor, or null. In move
	 * mode it keeps the unit being steered.
	 */
	public static Unit selectedUnit;
	/**
	 * Keeps the last picked unit after the cursor leaves it, until hoverTimer drains to 0. This
	 * lets paint shrink the cursor frame back from that unit.
	 */
	private static Unit lastSelected;
	/**
	 * Ranges 0..maxHover. It grows in move mode and drains otherwise, and paint uses it to pull
	 * the cursor frame toward the unit.
	 */
	private static int selectedTimer;
	/**
	 * Ranges 0..maxHover. It grows while a unit is under the cursor, and paint turns it into the
	 * pip count of the highlight around the unit.
	 */
	private static int hoverTimer;
	private static int maxHover;
	/**
	 * Set during paint from hoverTimer and from the cursor height in move mode, then passed to
	 * CommandPanel.paintTargets.
	 */
	private static int panelOffset;
	/**
	 * Enemy marked by the select key in build mode. The same key on the same enemy clears it
	 * again.
	 */
	public static Enemy hoveredEnemy;
	/**
	 * buildMode moves the cursor and moveMode steers selectedUnit. Every transition in the code
	 * sets one true and the other false.
	 */
	public static boolean buildMode;
	public static boolean moveMode;
	public static boolean panelOpen;
	public static boolean armyActive;
	public static boolean canCapture;
	public static Sprite panelText;
	public static Sprite bannerSprite;
	/**
	 * Direction keys set it to 1 and the select and camera keys set it to 300. Keys act only while
	 * it is at most 0, and update subtracts the delay each play tick.
	 */
	private static int inputCooldown;
	public static int level;
	public static int gold;
	public static int totalGold;
	public static int phase;
	public static int waveNumber;
	public static int health;
	public static int maxHealth;
	public static int skillLevel;
	public static int progress;
	/**
	 * Counts down in play. On reaching 0 it sets bannerReady, which allows the next kill banner.
	 */
	public static int bannerTimer;
	public static int bannerDuration;
	/**
	 * Taken from the level table. Only enemies of this type or higher can raise a kill banner.
	 */
	public static int minBossType;
	/**
	 * Remaining display time of the current banner. paint animates the banner over bannerSpan, and
	 * a queued banner starts only after this reaches 0.
	 */
	public static int bannerTime;
	public static boolean bannerReady;
	/**
	 * Integer text ids queued by pickups, shown one at a time in arrival order.
	 */
	public static Vector bannerQueue;
	public static int bannerSpan = 2000;
	/**
	 * Sized 11 so levels 1..10 index directly. The loops shown never touch index 0.
	 */
	public static int[] levelScores;
	public static byte[] levelOpen;
	private static boolean victoryPending = true;
	/**
	 * Screen pixels per tile. Screen position = world * tileSize / 7680.
	 */
	public static int tileSize = 32;
	public static int screenOffset = 0;
	public static int animTime;
	/**
	 * Level-select scroll speed and sign. update adds moveStep * moveDir to CommandPanel.scrollX
	 * each tick.
	 */
	private static int moveStep;
	private static int moveDir;
	private static int selectedLevel;
	/**
	 * Becomes true once the level strip is within a screen width of its target. Left, right and
	 * start keys act only then and clear it again.
	 */
	private static boolean menuLocked = false;
	public static int targetViewX;
	public static boolean skipRequested;
	public static boolean pausedGame;
	/**
	 * Set when the save pass starts. The next resetLevel(1) clears it and returns at once, so the
	 * camera, modes and panel stay as they were.
	 */
	private static boolean skipFirstTick;
	
	static {
        GameEngine.maxDragSpeed = 10;
        GameEngine.baseSpeed = 1;
        GameEngine.scrollTimer = 0;
        GameEngine.maxTime = 500;
        GameEngine.speedScale = 768;
        GameEngine.pauseFlag = false;
        GameEngine.selectFlag = false;
        GameEngine.loadingDone = false;
        GameEngine.cameraLocked = true;
        GameEngine.maxHover = 250;
        GameEngine.panelOffset = 0;
        GameEngine.buildMode = true;
        GameEngine.moveMode = false;
        GameEngine.panelOpen = false;
        GameEngine.armyActive = false;
        GameEngine.canCapture = false;
        GameEngine.skipRequested = false;
        GameEngine.pausedGame = false;
        GameEngine.skipFirstTick = false;
    }
	
	/**
	 * Advances one tick of whichever state HG.getState() reports. Each integration scales by
	 * HG.CURRENT_DELAY / 100, so speeds are per 100 delay units.
	 */
	public static void update() {
		switch (HG.getState()) {
			case 0: {
				// level select: scroll the strip towards the chosen level
				targetViewX = (selectedLevel << 1) * Gfx.screenWidth + Gfx.screenWidth / 2;
				if (targetViewX != CommandPanel.scrollX) {
					// Speed grows by one per tick but is capped at a quarter of the remaining
					// distance, at least 1, so the strip speeds up and then eases in. Example: 400
					// left caps the step at 100.
					++moveStep;
					int absDiff = Math.abs((targetViewX - CommandPanel.scrollX) / 4);
					if (absDiff == 0) {
						absDiff = 1;
					}
					if (moveStep > absDiff) {
						moveStep = absDiff;
					}
				}
				else {
					// On the target: stop and allow input again.
					moveStep = 0;
					menuLocked = true;
				}
				if (targetViewX >= CommandPanel.scrollX) {
					moveDir = 1;
				}
				else {
					moveDir = -1;
				}
				CommandPanel.scrollX += moveStep * moveDir;
				CommandPanel.setScrollSpeed(moveStep * moveDir * 10 + 100);
				HG.NOW_LANDSCAPE += HG.CURRENT_DELAY;
				// Within one screen width of the target, selectLevel runs once: menuLocked is
				// still false only on the first tick that gets this close.
				if (Math.abs(targetViewX - CommandPanel.scrollX) < Gfx.screenWidth) {
					if (!menuLocked) {
						CommandPanel.selectLevel(selectedLevel);
					}
					menuLocked = true;
					break;
				}
				break;
			}
			case 1: {
				// Counts down only while non-negative, so the value stops a little below 0.
				if (GameEngine.inputCooldown >= 0) {
					GameEngine.inputCooldown -= (int)HG.CURRENT_DELAY;
				}
				if (GameEngine.viewY < 15360) {
					GameEngine.scrollTimer += (int)HG.CURRENT_DELAY;
					if (GameEngine.scrollTimer > GameEngine.maxTime) {
						GameEngine.scrollTimer = GameEngine.maxTime;
					}
				}
				else {
					GameEngine.scrollTimer -= (int)HG.CURRENT_DELAY;
					if (GameEngine.scrollTimer < 0) {
						GameEngine.scrollTimer = 0;
					}
				}
				if (GameEngine.cameraLocked) {
					GameEngine.shakeTimer -= (int)HG.CURRENT_DELAY;
					if (GameEngine.shakeTimer < 0) {
						GameEngine.shakeTimer = 0;
					}
				}
				else {
					GameEngine.shakeTimer += (int)HG.CURRENT_DELAY;
					if (GameEngine.shakeTimer > GameEngine.maxTime) {
						GameEngine.shakeTimer = GameEngine.maxTime;
					}
				}
				CommandPanel.update();
				// While the panel is open nothing below runs: enemies, units, camera and banners
				// stay frozen, and only the panel animates.
				if (GameEngine.panelOpen) {
					// Shrinks openness by openness * delay / 100, capped at half the current value
					// and at least 1, then switches to state 0 at 0. Example: openness 1000 and
					// delay 50 give 500, and the cap of 500 holds.
					if (ArmyPanel.state == -1) {
						int delta = ArmyPanel.openness * (int)HG.CURRENT_DELAY / 100;
						if (delta > ArmyPanel.openness / 2) {
							delta = ArmyPanel.openness / 2;
						}
						if (delta <= 0) {
							delta = 1;
						}
						ArmyPanel.openness -= delta;
						if (ArmyPanel.openness <= 0) {
							ArmyPanel.openness = 0;
							ArmyPanel.state = 0;
						}
						else {
							ArmyPanel.fade -= (int)HG.CURRENT_DELAY;
							if (ArmyPanel.fade < 0) {
								ArmyPanel.fade = 0;
							}
						}
					}
					if (ArmyPanel.state == 0) {
						ArmyPanel.fade -= (int)HG.CURRENT_DELAY;
						if (ArmyPanel.fade < 0) {
							ArmyPanel.fade = 0;
						}
					}
					// Grows openness by openness * delay / 100, at least 1, so it starts slowly
					// from 0. At 1000 panelOpen is cleared and play resumes.
					if (ArmyPanel.state == 1) {
						int delta = ArmyPanel.openness * (int)HG.CURRENT_DELAY / 100;
						if (delta <= 0) {
							delta = 1;
						}
						ArmyPanel.openness += delta;
						if (ArmyPanel.openness >= 1000) {
							ArmyPanel.openness = 1000;
							GameEngine.panelOpen = false;
						}
						ArmyPanel.fade += (int)HG.CURRENT_DELAY;
						if (ArmyPanel.fade > 1000) {
							ArmyPanel.fade = 1000;
						}
					}
					// Moves pending counts of one slot into counts, value and total, then one slot
					// per tick through slots 0..4, then sets finished. Each break ends this tick's
					// update.
					if (GameEngine.armyActive) {
						final ArmyStats ag = GameEngine.army;
						if (ag.finished) {
							break;
						}
						if (ag.pending[ag.slot] > 0) {
							// Count is 1 below a delay of 51, or delay / 25 above it, times
							// pending / 10, then clamped to 1..pending. Example: pending 30 and
							// delay 100 give 4 * 3 = 12.
							int count = 1;
							if (HG.CURRENT_DELAY > 50L) {
								count = (int)HG.CURRENT_DELAY / 25;
							}
							count *= ag.pending[ag.slot] / 10;
							if (count > ag.pending[ag.slot]) {
								count = ag.pending[ag.slot];
							}
							if (count <= 0) {
								count = 1;
							}
							// Slot types are 1-based, so subtracting 1 indexes unitStats. Column 2
							// is the per-unit value added to value and total.
							final int typeIndex = WaveManager.slotTypes[ag.slot] - 1;
							final int costPer = LevelConfig.unitStats[typeIndex][2];
							ag.pending[ag.slot] -= count;
							ag.counts[ag.slot] += count;
							ag.value[ag.slot] += count * costPer;
							ag.total += count * costPer;
							break;
						}
						if (ag.slot < 4) {
							ag.slot++;
							break;
						}
						ag.finished = true;
						break;
					}
				}
				else {
					// Play tick proper, in this order: banners, cursor pick, enemies, sparks,
					// depth order, effects, units, managers, camera, then end checks.
					GameEngine.animTime += (int)HG.CURRENT_DELAY;
					GameEngine.bannerTimer -= (int)HG.CURRENT_DELAY;
					if (GameEngine.bannerTimer < 0) {
						GameEngine.bannerTimer = 0;
						GameEngine.bannerReady = true;
					}
					// A queued banner starts only once the current one has run out. Its timers are
					// set to bannerSpan, so the next one waits a full span.
					if (GameEngine.bannerTime > 0) {
						GameEngine.bannerTime -= (int)HG.CURRENT_DELAY;
					}
					else if (GameEngine.bannerQueue.size() > 0) {
						final int textId = ((Integer)GameEngine.bannerQueue.elementAt(0)).intValue();
						(GameEngine.bannerSprite = new Sprite(Gfx.screenWidth / 2, Gfx.fontHeight(3), 0)).setMargins(0, 0);
						GameEngine.bannerSprite.setText(Text.get(textId), ArmyPanel.fonts[3]);
						GameEngine.bannerSprite.height = GameEngine.bannerSprite.textHeight;
						GameEngine.bannerReady = false;
						GameEngine.bannerTimer = GameEngine.bannerSpan;
						GameEngine.bannerTime = GameEngine.bannerSpan;
						GameEngine.bannerQueue.removeElementAt(0);
					}
					// The pick point is the cursor plus a quarter tile down. Distances use
					// coordinates truncated to tenths of a tile (768 units), and a squared
					// distance under 64 counts, so under 8 tenths. A closer unit tightens the
					// bound.
					if (GameEngine.buildMode) {
						// pick the nearest unit under the cursor
						final int pointX = GameEngine.viewX + GameEngine.cameraX;
						final int pointY = GameEngine.viewY + 1920 + GameEngine.cameraY;
						final TowerManager tm = GameEngine.towers;
						int tolerance = 64;
						Unit best = null;
						for (int i = 0; i < tm.world.units.size(); i++) {
							final Unit pt = (Unit)tm.world.units.elementAt(i);
							final int dist = (pt.x * 10 / 7680 - pointX * 10 / 7680) * (pt.x * 10 / 7680 - pointX * 10 / 7680) + (pt.y * 10 / 7680 - pointY * 10 / 7680) * (pt.y * 10 / 7680 - pointY * 10 / 7680);
							if (dist < tolerance) {
								best = pt;
								tolerance = dist;
							}
						}
						// Overwritten every build-mode tick, so it becomes null as soon as no unit
						// is in range.
						GameEngine.selectedUnit = best;
						if (best != null) {
							GameEngine.lastSelected = GameEngine.selectedUnit;
							GameEngine.towers.select(GameEngine.waves, GameEngine.selectedUnit);
						}
						// selectedTimer drains unless a unit is being steered in move mode.
						if (GameEngine.selectedUnit == null || !GameEngine.moveMode) {
							GameEngine.selectedTimer -= (int)HG.CURRENT_DELAY;
							if (GameEngine.selectedTimer < 0) {
								GameEngine.selectedTimer = 0;
							}
						}
						// hoverTimer rises while a unit is picked and drains otherwise.
						// lastSelected is dropped only when it reaches 0, so the highlight fades
						// rather than vanishing.
						if (GameEngine.selectedUnit == null) {
							GameEngine.hoverTimer -= (int)HG.CURRENT_DELAY;
							if (GameEngine.hoverTimer < 0) {
								GameEngine.hoverTimer = 0;
								GameEngine.lastSelected = null;
							}
						}
						else {
							GameEngine.hoverTimer += (int)HG.CURRENT_DELAY;
							if (GameEngine.hoverTimer > GameEngine.maxHover) {
								GameEngine.hoverTimer = GameEngine.maxHover;
							}
						}
					}
					if (GameEngine.moveMode) {
						GameEngine.selectedTimer += (int)HG.CURRENT_DELAY;
						if (GameEngine.selectedTimer > GameEngine.maxHover) {
							GameEngine.selectedTimer = GameEngine.maxHover;
						}
					}
					// Enemy pass. Living enemies move, animate, steer at gates and take burn
					// damage, and dying ones play out their death and are removed from the lists.
					final SpawnManager spawner = GameEngine.battle;
					for (int idx = 0; idx < spawner.world.enemies.size(); ++idx) {
						final Enemy en = (Enemy)spawner.world.enemies.elementAt(idx);
						if (en != null) {
							if (en.alive) {
								// A blocked enemy skips movement for exactly one tick: the else
								// branch clears the flag.
								if (!en.blocked) {
									en.prevX = en.x;
									en.prevY = en.y;
									en.x += en.velX * (int)HG.CURRENT_DELAY / 100;
									en.y += en.velY * (int)HG.CURRENT_DELAY / 100;
									// Tile indices use integer division, which truncates toward
									// zero, so tile 0 covers -7679..7679.
									en.tileX = en.x / 7680;
									en.tileY = en.y / 7680;
									if (en.body != null) {
										en.body.setXY(en.x, en.y);
									}
									// While turnDelay is positive the enemy still moves, but its
									// walk animation is not advanced.
									if (en.turnDelay > 0) {
										en.turnDelay -= (int)HG.CURRENT_DELAY;
									}
									else {
										en.resetAnimation(en.type);
										// walked accumulates distance modulo the last entry of the
										// type's animSteps row. That row holds (frame, threshold)
										// pairs, and the loop takes the frame of the first pair
										// whose threshold is at least walked.
										en.walked += Math.abs(en.x - en.prevX) + Math.abs(en.y - en.prevY);
										en.walked %= PathTable.animSteps[en.type][PathTable.animSteps[en.type].length - 1];
										int turnFacing = 0;
										en.animStep = 0;
										if (Math.abs(en.x - en.prevX) > 0 || Math.abs(en.y - en.prevY) > 0) {
											while (en.walked > PathTable.animSteps[en.type][(en.animStep << 1) + 1]) {
												en.animStep++;
											}
											en.animStep = PathTable.animSteps[en.type][en.animStep << 1];
											// Horizontal movement uses facing 0, and moving toward
											// +x also adds 512. Vertical movement uses facing 1
											// downward and 2 upward. The frame is animStep +
											// facing * 16 + that extra.
											if (Math.abs(en.x - en.prevX) > Math.abs(en.y - en.prevY)) {
												if (en.x > en.prevX) {
													en.facing = 0;
													turnFacing = 512;
												}
												if (en.x < en.prevX) {
													en.facing = 0;
												}
											}
											else {
												if (en.y > en.prevY) {
													en.facing = 1;
												}
												if (en.y < en.prevY) {
													en.facing = 2;
												}
											}
											en.frame = en.animStep + (en.facing << 4) + turnFacing;
										}
									}
								}
								else {
									en.blocked = false;
								}
								// crossed the centre line of a tile
								boolean wrapped = false;
								if (((en.prevX + 15360) % 7680 < 3840 && (en.x + 15360) % 7680 >= 3840 && en.x > en.prevX) || ((en.prevX + 15360) % 7680 > 3840 && (en.x + 15360) % 7680 <= 3840 && en.x < en.prevX) || ((en.prevY + 15360) % 7680 < 3840 && (en.y + 15360) % 7680 >= 3840 && en.y > en.prevY) || ((en.prevY + 15360) % 7680 > 3840 && (en.y + 15360) % 7680 <= 3840 && en.y < en.prevY)) {
									wrapped = true;
								}
								if (wrapped) {
									// Counts down one per centre crossing. A kind-3 gate sets it
									// to 2, so the enemy is removed at the second crossing after
									// that gate.
									if (en.exitDelay > 0) {
										--en.exitDelay;
										if (en.exitDelay <= 0) {
											spawner.removeUnit(en);
										}
									}
									else {
										// Velocity before any gate turn, so the blocking checks
										// below can undo the turn.
										final int savedX = en.velX;
										final int savedY = en.velY;
										for (int j = 0; j < spawner.objects.size(); ++j) {
											final Gate gate = (Gate)spawner.objects.elementAt(j);
											if (gate.tileX == en.tileX && gate.tileY == en.tileY) {
												// A kind-2 gate picks a random exit from Gate.exits
												// for its variant. If the enemy before this one in
												// the list has the same groupId, it heads toward
												// that enemy's tile instead, so a group follows its
												// leader.
												if (gate.kind == 2) {
													final int gateIndex = gate.variant;
													final int randomIndex = MathUtil.random(Gate.exits[gateIndex].length);
													int dx = Gate.exits[gateIndex][randomIndex][0];
													int dy = Gate.exits[gateIndex][randomIndex][1];
													if (gate.isOccupied()) {
														gate.setOccupant(en, false);
													}
													if (idx > 0) {
														final Enemy previous = (Enemy)spawner.world.enemies.elementAt(idx - 1);
														if (en.groupId == previous.groupId) {
															dx = previous.tileX - en.tileX;
															dy = previous.tileY - en.tileY;
														}
													}
													// Turns only when the enemy is moving and both dx
													// and dy differ from its current step. Example:
													// stepping (1, 0), exit (0, 1) turns, but exit (-1,
													// 0) does not, because dy 0 equals the current 0.
													if ((en.velX != 0 || en.velY != 0) && dx != en.nextStepX() && dy != en.nextStepY()) {
														en.turnDelay = LevelConfig.unitStats[en.type - 1][6];
														if (en.turnDelay > 0) {
															final int nextX = en.nextStepX();
															final int nextY = en.nextStepY();
															en.resetAnimation(en.type);
															en.sprite += 2;
															// The sprite id goes up by 2 and the frame is chosen
															// from the pair of old and new directions, with 512
															// added in the cases that turn toward +x, as with
															// the walk frames.
															if ((nextX == -1 && dy == 1) || (nextY == 1 && dx == -1)) {
																en.frame = 0;
															}
															if ((nextX == 1 && dy == 1) || (nextY == 1 && dx == 1)) {
																en.frame = 512;
															}
															if ((nextX == -1 && dy == -1) || (nextY == -1 && dx == -1)) {
																en.frame = 1;
															}
															if ((nextX == 1 && dy == -1) || (nextY == -1 && dx == 1)) {
																en.frame = 513;
															}
														}
														en.face(dx, dy);
														// Snaps the enemy onto the centre line of its tile
														// and 2 units past the centre in the new direction,
														// then moves the physics body to match.
														if (dx == 1 || dx == -1) {
															en.y = en.tileY * 7680 + 3840;
															en.x = en.tileX * 7680 + 3840 + (dx << 1);
														}
														if (dy == 1 || dy == -1) {
															en.x = en.tileX * 7680 + 3840;
															en.y = en.tileY * 7680 + 3840 + (dy << 1);
														}
														if (en.body != null) {
															en.body.setXY(en.x, en.y);
														}
													}
												}
												// A kind-3 gate starts the exit countdown and ends
												// the gate scan for this enemy.
												if (gate.kind == 3) {
													en.exitDelay = 2;
													j = spawner.objects.size();
												}
											}
										}
										// For special types, if spawner.manager.bodyAhead reports
										// a body in the new direction, the turn is undone. The
										// next list entry, if in the same group, is blocked for
										// one tick so the group stays together.
										if (SpawnManager.isSpecialType(en.type)) {
											boolean blockedAhead = false;
											if (spawner.manager.bodyAhead(en.body, en.velX, en.velY) >= 0) {
												blockedAhead = true;
											}
											if (blockedAhead) {
												en.restore(savedX, savedY);
												if (idx < spawner.world.enemies.size() - 1) {
													final Enemy follower = (Enemy)spawner.world.enemies.elementAt(idx + 1);
													if (en.groupId == follower.groupId) {
														follower.blocked = true;
													}
												}
											}
											else if (en.type == 7 || en.type == 3) {
												for (int j = 0; j < spawner.objects.size(); ++j) {
													final Gate gate = (Gate)spawner.objects.elementAt(j);
													if (gate.tileX == en.tileX + en.nextStepX() && gate.tileY == en.tileY + en.nextStepY() && gate.kind == 2) {
														if (gate.isOccupied()) {
															if (gate.occupant() != en) {
																en.restore(savedX, savedY);
																if (idx < spawner.world.enemies.size() - 1) {
																	final Enemy follower = (Enemy)spawner.world.enemies.elementAt(idx + 1);
																	if (en.groupId == follower.groupId) {
																		follower.blocked = true;
																	}
																}
																j = spawner.objects.size();
															}
														}
														else {
															gate.setOccupant(en, true);
															j = spawner.objects.size();
														}
													}
												}
											}
										}
									}
								}
								// Enemies more than three tiles beyond any map edge are removed.
								if (en != null && (en.tileX >= spawner.map.width + 3 || en.tileY >= spawner.map.height + 3 || en.tileX <= -3 || en.tileY <= -3)) {
									spawner.removeUnit(en);
								}
								if (en != null) {
									if (en.burnDamage > 0) {
										// Damage per tick is burnDamage * delay / 100, scaled by
										// armor[1] percent. Example: burnDamage 10000, delay 50
										// and armor[1] 50 give 5000, then 2500 hp.
										final int dmg = en.burnDamage * (int)HG.CURRENT_DELAY * 100 / 10000;
										final int loss = dmg * en.armor[1] / 100;
										en.hp -= loss;
										en.burnTime -= (int)HG.CURRENT_DELAY;
										if (en.burnTime <= 0) {
											en.burnDamage = 0;
										}
									}
									if (en.hp <= 0 && en.alive) {
										// The kill pays its bounty into both gold and totalGold
										// before any other effect.
										GameEngine.gold += en.bounty;
										GameEngine.totalGold += en.bounty;
										final short height = GameEngine.terrain.heightAt(en.tileX, en.tileY);
										int weight = 1;
										// heightFactor runs from 1500 at the terrain minimum down
										// to 500 at height 255. Example: minHeight 55 and height
										// 155 give 1500 - 100 * 1000 / 200 = 1000.
										final int heightFactor = 1500 - (height - GameEngine.terrain.minHeight) * 1000 / (255 - GameEngine.terrain.minHeight);
										// Types 3 to 6 weigh 2, 6, 8 and 10 in the running
										// average, and other types weigh 1.
										switch (en.type) {
											case 3: {
												weight = 2;
												break;
											}
											case 4: {
												weight = 6;
												break;
											}
											case 5: {
												weight = 8;
												break;
											}
											case 6: {
												weight = 10;
												break;
											}
										}
										spawner.addSample(heightFactor, weight);
										spawner.counters[WaveManager.typeCategory[en.type]]++;
										en.die();
										// A kill banner appears only when the banner cooldown has
										// run out, the type reaches minBossType, the average is
										// above 800, and the enemy lies inside the visible area.
										if (GameEngine.bannerReady && en.type >= GameEngine.minBossType && spawner.average() > 800 && en.x > GameEngine.cameraX && en.y > GameEngine.cameraY && en.x < GameEngine.cameraX + (GameEngine.halfViewW << 1) && en.y < GameEngine.cameraY + (GameEngine.halfViewH << 1)) {
											// The index is (average - 900) / 100 plus
											// MathUtil.random(3) - 1, clamped to 0..4, giving text
											// ids 159..163. Java division truncates toward zero,
											// so an average of 850 gives index 0.
											final int zoneIndex = (spawner.average() - 900) / 100;
											int bannerNum = zoneIndex + MathUtil.random(3) - 1;
											if (bannerNum < 0) {
												bannerNum = 0;
											}
											if (bannerNum > 4) {
												bannerNum = 4;
											}
											(GameEngine.bannerSprite = new Sprite(Gfx.screenWidth / 2, Gfx.fontHeight(3), 0)).setMargins(0, 0);
											GameEngine.bannerSprite.setText(Text.get(bannerNum + 159), ArmyPanel.fonts[3]);
											GameEngine.bannerSprite.height = GameEngine.bannerSprite.textHeight;
											GameEngine.bannerReady = false;
											GameEngine.bannerTimer = GameEngine.bannerDuration;
											GameEngine.bannerTime = GameEngine.bannerSpan;
										}
										// Releases every gate held by a member of this group, then
										// calls die on every enemy sharing the group id, this one
										// included.
										for (int j = 0; j < spawner.objects.size(); ++j) {
											final Gate gate = (Gate)spawner.objects.elementAt(j);
											if (gate.isOccupied() && gate.occupant().groupId == en.groupId) {
												gate.setOccupant(en, false);
											}
										}
										for (int j = 0; j < spawner.world.enemies.size(); ++j) {
											final Enemy other = (Enemy)spawner.world.enemies.elementAt(j);
											if (en.groupId == other.groupId) {
												other.die();
											}
										}
									}
								}
							}
							else {
								// For deathKind 1 the sprite switches to 154, and the frame counts
								// up as dyingTime falls by 100 per frame.
								switch (en.deathKind) {
									case 1: {
										en.sprite = 154;
										en.frame = 5 - en.dyingTime / 100;
										break;
									}
								}
								en.dyingTime -= (int)HG.CURRENT_DELAY;
								// Types 4, 5 and 6 leave a spark Track once, when dyingTime drops
								// under 500. marked stops this from repeating.
								if ((en.type == 4 || en.type == 5 || en.type == 6) && en.dyingTime < 500 && !en.marked) {
									final Track tr = new Track(en.x, en.y);
									spawner.world.add(tr);
									en.marked = true;
									final int base = GameEngine.progress / 50;
									int extra = 0;
									if (en.type == 4) {
										extra = 2;
									}
									if (en.type == 5) {
										extra = 4;
									}
									if (en.type == 6) {
										extra = 0;
									}
									// Debris count is MathUtil.random(progress / 50 + extra * 10)
									// / 10, with extra 2, 4 or 0 for types 4, 5 and 6. Example:
									// progress 1000 and type 5 give random(60) / 10. Up to four
									// pieces are spawned, one toward each diagonal offset.
									final int count = MathUtil.random(base + extra * 10) / 10;
									final int bounty = MathUtil.random(20) + 90;
									final int cost = GameEngine.waves.crewHp(GameEngine.phase);
									int sx = 0;
									int sy = 0;
									// sx and sy are the signs of the last velocity, -1, 0 or 1.
									// They are passed to spawn with each debris piece.
									if (en.velX != 0) {
										sx = en.velX / Math.abs(en.velX);
									}
									if (en.velY != 0) {
										sy = en.velY / Math.abs(en.velY);
									}
									if (count > 0) {
										spawner.spawn(en.x, en.y, 1 + MathUtil.random(2), spawner.debrisKind, cost, sx, sy, -1280, -1760, bounty, true);
									}
									if (count > 1) {
										spawner.spawn(en.x, en.y, 1 + MathUtil.random(2), spawner.debrisKind, cost, sx, sy, 1280, -1760, bounty, true);
									}
									if (count > 2) {
										spawner.spawn(en.x, en.y, 1 + MathUtil.random(2), spawner.debrisKind, cost, sx, sy, -1280, 800, bounty, true);
									}
									if (count > 3) {
										spawner.spawn(en.x, en.y, 1 + MathUtil.random(2), spawner.debrisKind, cost, sx, sy, 1280, 800, bounty, true);
									}
								}
								// Once dyingTime falls below 0 the enemy leaves both lists and its
								// body is removed. idx is stepped back because the next enemy has
								// moved into this slot.
								if (en.dyingTime < 0) {
									spawner.world.enemies.removeElement(en);
									spawner.world.placeables.removeElement(en);
									if (en.body != null) {
										spawner.manager.removeBody(en.body);
									}
									--idx;
								}
							}
						}
					}
					// Sparks move by velocity * delay / 100, and gravity lowers vz each tick.
					// Height is clamped at 0, which also stops the spark. A spark is dropped once
					// it is falling or still with z under one tile, and an empty track is removed
					// from both lists.
					for (int i1 = 0; i1 < spawner.world.tracks.size(); ++i1) {
						final Track track = (Track)spawner.world.tracks.elementAt(i1);
						for (int i2 = 0; i2 < track.points.size(); ++i2) {
							final Spark spark = (Spark)track.points.elementAt(i2);
							spark.vz -= spark.gravity * (int)HG.CURRENT_DELAY / 100;
							final int dx = spark.vx * (int)HG.CURRENT_DELAY / 100;
							final int dy = spark.vy * (int)HG.CURRENT_DELAY / 100;
							final int dz = spark.vz * (int)HG.CURRENT_DELAY / 100;
							spark.x += dx;
							spark.y += dy;
							spark.z += dz;
							if (spark.z < 0) {
								spark.z = 0;
								spark.vx = 0;
								spark.vy = 0;
								spark.vz = 0;
							}
							if (spark.vz <= 0 && spark.z < 7680) {
								track.points.removeElement(spark);
								--i2;
							}
						}
						if (track.points.isEmpty()) {
							spawner.world.tracks.removeElement(track);
							spawner.world.placeables.removeElement(track);
							--i1;
						}
					}
					// Enemies that moved vertically this tick are re-sorted in the world's draw
					// order, with a flag giving the direction of the move.
					for (int idx = 0; idx < spawner.world.enemies.size(); ++idx) {
						final Enemy en = (Enemy)spawner.world.enemies.elementAt(idx);
						if (en != null) {
							if (en.y < en.prevY) {
								spawner.world.reorder(en, true);
							}
							if (en.y > en.prevY) {
								spawner.world.reorder(en, false);
							}
						}
					}
					final TowerManager effectTowers = GameEngine.towers;
					for (int k = 0; k < effectTowers.world.effects.size(); k++) {
						final Effect it = (Effect)effectTowers.world.effects.elementAt(k);
						it.update();
					}
					// Unit pass. The position is shifted by this tick's move to probe the tile
					// there, then shifted back, so the probe itself never moves the unit.
					final TowerManager unitTowers = GameEngine.towers;
					for (int k = 0; k < unitTowers.world.units.size(); k++) {
						final Unit next = (Unit)unitTowers.world.units.elementAt(k);
						int moveDx = next.velX * (int)HG.CURRENT_DELAY / 100;
						int moveDy = next.velY * (int)HG.CURRENT_DELAY / 100;
						next.blocked = false;
						if (moveDx != 0 || moveDy != 0) {
							// Bonus type 2 makes the move 1.5 times larger. Example: 100 becomes
							// 150.
							if (next.bonusType == 2) {
								moveDx = moveDx * 150 / 100;
								moveDy = moveDy * 150 / 100;
							}
							next.position.translate(moveDx, moveDy);
							final int landedIndex = next.terrain.tileIndex(next.position);
							// An index in 0..capacity-1 names a tile. A passable tile may hold
							// pickups and an impassable one blocks. An index equal to capacity
							// blocks every mode but 2.
							if (landedIndex >= 0 && landedIndex < UnitPool.capacity) {
								Tile landedTile = (Tile)next.terrain.tiles.elementAt(landedIndex);
								// A landed tile that is not passable blocks the unit; a passable one
								// may hold a pickup owned by that tile.
								if (landedTile.passable) {
									for (int m = 0; m < GameEngine.sprites.pickups.size(); m++) {
										final Pickup p = (Pickup)GameEngine.sprites.pickups.elementAt(m);
										if (landedTile == p.tile && !p.collected && !p.expired) {
											// Kind 1 gives 25 gold, kinds 2 and 3 give a
											// 60000-long bonus to the unit, and kind 4 heals 5 up
											// to maxHealth.
											switch (p.kind) {
												case 1: {
													GameEngine.gold += 25;
													break;
												}
												case 2:
												case 3: {
													next.applyBonus(p.kind, 60000);
													break;
												}
												case 4: {
													GameEngine.health += 5;
													if (GameEngine.health > GameEngine.maxHealth) {
														GameEngine.health = GameEngine.maxHealth;
													}
													break;
												}
											}
											// The pickup is marked expired with timer 499, so
											// paint plays the frames of sprite 161. Its kind is
											// queued as a banner text id.
											p.expired = true;
											p.timer = 499;
											final Integer pickupCode = new Integer(p.kind);
											GameEngine.bannerQueue.addElement(pickupCode);
											Sound.playEffect(10);
											GameEngine.units.remove(landedTile);
											landedTile = null;
										}
									}
								}
								else {
									next.blocked = true;
								}
							}
							if (landedIndex == UnitPool.capacity && next.mode != 2) {
								next.blocked = true;
							}
							next.position.translate(-moveDx, -moveDy);
							// a blocked controlled unit tries to slide around the obstacle
							if (next.blocked && next.mode == 5 && next.type < 10) {
								final int savedX2 = next.position.x;
								final int savedY2 = next.position.y;
								if (moveDx != 0) {
									for (int m = 1; m < 8; ++m) {
										if (savedY2 + m * 7680 / 16 < GameEngine.mapHeight + 2 * GameEngine.halfViewH - 3840 - GameEngine.edgeMargin) {
											next.position.setXY(savedX2 + moveDx, savedY2 + m * 7680 / 16);
											if (next.terrain.tileIndex(next.position) < 0) {
												next.blocked = false;
												next.velY = Math.min(Math.abs(moveDx), 768);
												next.velX = 0;
												m = 8;
											}
										}
									}
									if (next.blocked) {
										for (int m = 1; m < 8; ++m) {
											if (savedY2 - m * 7680 / 16 > GameEngine.edgeMargin) {
												next.position.setXY(savedX2 + moveDx, savedY2 - m * 7680 / 16);
												if (next.terrain.tileIndex(next.position) < 0) {
													next.blocked = false;
													next.velY = -Math.min(Math.abs(moveDx), 768);
													next.velX = 0;
													m = 8;
												}
											}
										}
									}
								}
								else if (moveDy != 0) {
									for (int m = 1; m < 8; ++m) {
										if (savedX2 + m * 7680 / 16 < GameEngine.mapWidth + 2 * GameEngine.halfViewW - GameEngine.edgeMargin) {
											next.position.setXY(savedX2 + m * 7680 / 16, savedY2 + moveDy);
											if (next.terrain.tileIndex(next.position) < 0) {
												next.blocked = false;
												next.velX = Math.min(Math.abs(moveDy), 768);
												next.velY = 0;
												m = 8;
											}
										}
									}
									if (next.blocked) {
										for (int m = 1; m < 8; ++m) {
											if (savedX2 - m * 7680 / 16 > GameEngine.edgeMargin) {
												next.position.setXY(savedX2 - m * 7680 / 16, savedY2 + moveDy);
												if (next.terrain.tileIndex(next.position) < 0) {
													next.blocked = false;
													next.velX = -Math.min(Math.abs(moveDy), 768);
													next.velY = 0;
													m = 8;
												}
											}
										}
									}
								}
								// The probe only changes velocity; the position returns to where
								// it was.
								next.position.setXY(savedX2, savedY2);
							}
							// A move that would leave the playfield, inset by edgeMargin, also
							// blocks the unit.
							if (!next.blocked && (next.x + moveDx < GameEngine.edgeMargin || next.y + moveDy < 3840 + GameEngine.edgeMargin || next.x + moveDx > GameEngine.mapWidth + 2 * GameEngine.halfViewW - GameEngine.edgeMargin || next.y + moveDy > GameEngine.mapHeight + 2 * GameEngine.halfViewH + 3840 - GameEngine.edgeMargin)) {
								next.blocked = true;
							}
						}
						if (next.escort != null) {
							next.escort.update(next);
						}
						// Blocked units get a zero move through TowerManager.moveUnit.
						if (next.blocked) {
							unitTowers.moveUnit(next, 0, 0);
						}
					}
					for (int k = 0; k < unitTowers.world.units.size(); k++) {
						unitTowers.tick((Unit)unitTowers.world.units.elementAt(k));
					}
					// Managers update only after all units have moved and ticked.
					GameEngine.towers.update();
					GameEngine.waves.update();
					if (GameEngine.script != null) {
						GameEngine.script.update();
					}
					if (GameEngine.hud != null) {
						GameEngine.hud.update();
					}
					// If the target lies past the camera, the full difference is applied in one
					// tick. While the cursor sits on the other side of the view centre, the cursor
					// moves instead and the target shrinks. Overshoot past the map edge is handed
					// to the cursor.
					if (GameEngine.cameraX < GameEngine.camTargetX) {
						int step = GameEngine.camTargetX - GameEngine.cameraX;
						if (step == 0) {
							step = 1;
						}
						if (GameEngine.viewX < GameEngine.halfViewW) {
							GameEngine.viewX += step;
							GameEngine.camTargetX -= step;
						}
						else {
							GameEngine.cameraX += step;
						}
						if (GameEngine.cameraX > GameEngine.mapWidth) {
							GameEngine.viewX += GameEngine.cameraX - GameEngine.mapWidth;
							GameEngine.camTargetX -= GameEngine.cameraX - GameEngine.mapWidth;
							GameEngine.cameraX = GameEngine.mapWidth;
						}
					}
					if (GameEngine.cameraY < GameEngine.camTargetY) {
						int step = GameEngine.camTargetY - GameEngine.cameraY;
						if (step == 0) {
							step = 1;
						}
						if (GameEngine.viewY < GameEngine.halfViewH) {
							GameEngine.viewY += step;
							GameEngine.camTargetY -= step;
						}
						else {
							GameEngine.cameraY += step;
						}
						if (GameEngine.cameraY > GameEngine.mapHeight) {
							GameEngine.viewY += GameEngine.cameraY - GameEngine.mapHeight;
							GameEngine.camTargetY -= GameEngine.cameraY - GameEngine.mapHeight;
							GameEngine.cameraY = GameEngine.mapHeight;
						}
					}
					if (GameEngine.cameraX > GameEngine.camTargetX) {
						int step = GameEngine.camTargetX - GameEngine.cameraX;
						if (step == 0) {
							step = -1;
						}
						if (GameEngine.viewX > GameEngine.halfViewW) {
							GameEngine.viewX += step;
							GameEngine.camTargetX -= step;
						}
						else {
							GameEngine.cameraX += step;
						}
						if (GameEngine.cameraX < 0) {
							GameEngine.viewX += GameEngine.cameraX;
							GameEngine.camTargetX -= GameEngine.cameraX;
							GameEngine.cameraX = 0;
						}
					}
					if (GameEngine.cameraY > GameEngine.camTargetY) {
						int step = GameEngine.camTargetY - GameEngine.cameraY;
						if (step == 0) {
							step = -1;
						}
						if (GameEngine.viewY > GameEngine.halfViewH) {
							GameEngine.viewY += step;
							GameEngine.camTargetY -= step;
						}
						else {
							GameEngine.cameraY += step;
						}
						if (GameEngine.cameraY < 0) {
							GameEngine.viewY += GameEngine.cameraY;
							GameEngine.camTargetY -= GameEngine.cameraY;
							GameEngine.cameraY = 0;
						}
					}
					// Keeps the cursor at the view centre while the camera can still scroll: any
					// offset moves the camera, and its target with it. Example: halfViewW 28800
					// and viewX 30000 give step 1200, so viewX returns to 28800 and cameraX gains
					// 1200.
					if (GameEngine.viewX > GameEngine.halfViewW && GameEngine.cameraX < GameEngine.mapWidth) {
						int step = GameEngine.viewX - GameEngine.halfViewW;
						if (step == 0) {
							step = 1;
						}
						GameEngine.viewX -= step;
						GameEngine.cameraX += step;
						GameEngine.camTargetX += step;
					}
					if (GameEngine.viewY > GameEngine.halfViewH && GameEngine.cameraY < GameEngine.mapHeight) {
						int step = GameEngine.viewY - GameEngine.halfViewH;
						if (step == 0) {
							step = 1;
						}
						GameEngine.viewY -= step;
						GameEngine.cameraY += step;
						GameEngine.camTargetY += step;
					}
					if (GameEngine.viewX < GameEngine.halfViewW && GameEngine.cameraX > 0) {
						int step = GameEngine.halfViewW - GameEngine.viewX;
						if (step == 0) {
							step = 1;
						}
						GameEngine.viewX += step;
						GameEngine.cameraX -= step;
						GameEngine.camTargetX -= step;
					}
					if (GameEngine.viewY < GameEngine.halfViewH && GameEngine.cameraY > 0) {
						int step = GameEngine.halfViewH - GameEngine.viewY;
						if (step == 0) {
							step = 1;
						}
						GameEngine.viewY += step;
						GameEngine.cameraY -= step;
						GameEngine.camTargetY -= step;
					}
					// The cursor is then held at least edgeMargin inside the view, and the camera
					// and its target are pinned to 0..mapWidth and 0..mapHeight.
					if (GameEngine.viewX < GameEngine.edgeMargin) {
						GameEngine.viewX = GameEngine.edgeMargin;
					}
					if (GameEngine.viewY < GameEngine.edgeMargin) {
						GameEngine.viewY = GameEngine.edgeMargin;
					}
					if (GameEngine.viewY > 2 * GameEngine.halfViewH - GameEngine.edgeMargin) {
						GameEngine.viewY = 2 * GameEngine.halfViewH - GameEngine.edgeMargin;
					}
					if (GameEngine.viewX > 2 * GameEngine.halfViewW - GameEngine.edgeMargin) {
						GameEngine.viewX = 2 * GameEngine.halfViewW - GameEngine.edgeMargin;
					}
					if (GameEngine.cameraX < 0) {
						GameEngine.cameraX = 0;
						GameEngine.camTargetX = 0;
					}
					if (GameEngine.cameraY < 0) {
						GameEngine.cameraY = 0;
						GameEngine.camTargetY = 0;
					}
					if (GameEngine.cameraX >= GameEngine.mapWidth) {
						GameEngine.cameraX = GameEngine.mapWidth;
						GameEngine.camTargetX = GameEngine.mapWidth;
					}
					if (GameEngine.cameraY >= GameEngine.mapHeight) {
						GameEngine.cameraY = GameEngine.mapHeight;
						GameEngine.camTargetY = GameEngine.mapHeight;
					}
					// Cycles 0..4 and goes to CommandPanel each tick.
					GameEngine.frameCounter = (GameEngine.frameCounter + 1) % 5;
					CommandPanel.setFrame(GameEngine.frameCounter);
					// Health at or below 0 shows panel 10 and ends the tick.
					if (GameEngine.health <= 0) {
						ArmyPanel.show(10);
						Sound.playTrack(2);
						GameEngine.pausedGame = false;
						break;
					}
					// When waves are released and no enemies remain, progress becomes the mean of
					// itself and the kill average. Example: 1000 and 1200 give 1100. A true
					// checkVictory shows panel 3 and enters save state 2, and a false one shows
					// panel 4.
					if (GameEngine.waves.released && GameEngine.sprites.enemies.size() == 0) {
						GameEngine.progress = (GameEngine.progress + GameEngine.battle.average()) / 2;
						GameEngine.battle.resetAverage(GameEngine.progress);
						GameEngine.victoryPending = GameEngine.waves.checkVictory(GameEngine.progress);
						if (GameEngine.victoryPending) {
							Sound.playTrack(2);
							GameEngine.pausedGame = false;
							ArmyPanel.show(3);
							if (GameEngine.script != null) {
								GameEngine.script.start(GameEngine.phase);
							}
							// Makes the resetLevel(1) that follows the save pass return early,
							// keeping the current view and modes.
							GameEngine.skipFirstTick = true;
							HG.setState(2);
							break;
						}
						Sound.playTrack(6);
						ArmyPanel.show(4);
						break;
					}
				}
				break;
			}
			// Repaints and flushes first, so the state-2 box is on screen before the save work. It
			// then marks a mid-level save with available = 1 and returns to play.
			case 2: {
				HG.canvas.repaint();
				HG.canvas.serviceRepaints();
				SaveManager.saveGame();
				SaveManager.saveHeader();
				SaveManager.available = 1;
				SaveManager.saveAvailable();
				HG.setState(1);
				break;
			}
		}
	}

	/**
	 * Sends command 17 or 18 to HG.handleCommand depending on HG.playSound, then pushes menu 7.
	 */
	public static void openOptions() {
		if (HG.playSound) {
			HG.handleCommand(17, 0);
		}
		else {
			HG.handleCommand(18, 0);
		}
		HG.pushMenu(new Menu(7));
	}
	
	/**
	 * Per-state setup. State 2 returns 12289, and states 0 and 1 fall through to -1.
	 */
	public static int initState(int s) {
		switch (s) {
			case 0: {
				Gfx.enableAction(1, true);
				Gfx.enableAction(4, true);
				Gfx.enableAction(32, true);
				Gfx.enableKey(101, true);
				Gfx.enableKey(104, true);
				Gfx.enableKey(102, true);
				Gfx.enableKey(103, true);
				Gfx.enableKey(97, true);
				Gfx.enableKey(118, true);
				Sound.load(0);
				Sound.load(1);
				// Levels are indexed 1..10, so both arrays hold 11 entries.
				GameEngine.levelScores = new int[11];
				GameEngine.levelOpen = new byte[11];
				if (!SaveManager.loadHighscores()) {
					SaveManager.resetHighscores();
				}
				if (!SaveManager.loadAvailable()) {
					SaveManager.available = 0;
					for (int i = 1; i <= 10; ++i) {
						GameEngine.levelOpen[i] = 0;
					}
					// Without availability data only level 1 can start, since the start key
					// requires levelOpen above 0.
					GameEngine.levelOpen[1] = 1;
				}
				CommandPanel.reset();
				ArmyPanel.reset();
				break;
			}
			case 1: {
				Preloader.load();
				break;
			}
			case 2: {
				boolean loadPhase = false;
				// Level 99 is set by menu command 4 and asks to resume from saved data instead of
				// starting fresh.
				if (GameEngine.level == 99) {
					loadPhase = true;
				}
				Gfx.enableAction(2, true);
				Gfx.enableAction(4, true);
				Gfx.enableAction(8, true);
				Gfx.enableAction(16, true);
				Gfx.enableAction(32, true);
				Gfx.enableAction(128, true);
				Gfx.enableAction(64, true);
				Sound.load(0);
				Sound.load(1);
				Sound.load(3);
				Sound.load(4);
				Sound.load(5);
				Sound.load(2);
				Sound.load(7);
				Sound.load(8);
				Sound.load(9);
				Sound.load(10);
				// available is 1 after a mid-level save and level + 1 once a level has started. So
				// 2 or more restarts level available - 1 fresh, and 1 loads the saved header. With
				// 0, the load stays requested but no header is read.
				if (loadPhase) {
					if (SaveManager.available == 1) {
						SaveManager.loadHeader();
					}
					if (SaveManager.available >= 2) {
						GameEngine.level = SaveManager.available - 2 + 1;
						loadPhase = false;
					}
				}
				// A fresh start resets progress to 1000, phase and totalGold to 0, and records
				// level + 1 in available.
				if (!loadPhase) {
					GameEngine.progress = 1000;
					GameEngine.phase = 0;
					GameEngine.totalGold = 0;
					SaveManager.available = 2 + GameEngine.level - 1;
					SaveManager.saveAvailable();
				}
				// Construction order matters, since each constructor takes objects built on the
				// lines above it.
				GameEngine.levelData = new TileMap(GameEngine.level);
				GameEngine.tileGrid = new TileGrid(GameEngine.levelData);
				GameEngine.units = new UnitPool(GameEngine.tileGrid, true, false);
				GameEngine.enemyUnits = new UnitPool(GameEngine.tileGrid, false, false);
				GameEngine.sprites = new SpriteManager(GameEngine.levelData, GameEngine.units, loadPhase);
				GameEngine.battle = new SpawnManager(GameEngine.levelData, GameEngine.sprites, GameEngine.enemyUnits, GameEngine.progress);
				GameEngine.terrain = new TerrainMap(GameEngine.levelData, GameEngine.battle);
				GameEngine.towers = new TowerManager(GameEngine.terrain, GameEngine.tileGrid, GameEngine.sprites);
				GameEngine.script = new ScriptRunner(GameEngine.sprites, GameEngine.towers);
				final WaveManager safe = new WaveManager(100, GameEngine.battle);
				GameEngine.waves = safe;
				final ScriptRunner scriptRef = GameEngine.script;
				final int levelRef = GameEngine.level;
				// Waves are reset before the level's tables are added. scriptRef was constructed
				// just above, so the unguarded addScript calls cannot see null.
				safe.init();
				if (scriptRef != null) {
					scriptRef.reset();
				}
				// Wave tables, one block per level 1..10, each an addGroup followed by one or more
				// addUnits calls. A level outside 1..10 adds no groups here.
				if (levelRef == 1) {
					safe.addGroup(65536, 170, 0, 70, 100);
					safe.addUnits(0, 1500, 6, 2, 2, 0, 0, 0, 0, 0);
					safe.addGroup(65537, 170, 0, 75, 100);
					safe.addUnits(0, 2000, 0, 2, 2, 3, 0, 0, 0, 0);
					safe.addGroup(7, 170, 0, 60, 100);
					safe.addUnits(0, 3000, 0, 0, 0, 0, 0, 3, 0, 0);
					safe.addGroup(8, 170, 0, 70, 105);
					safe.addUnits(0, 2500, 1, 3, 4, 4, 0, 2, 0, 0);
					safe.addGroup(9, 170, 0, 100, 105);
					safe.addUnits(0, 2500, 2, 3, 4, 5, 0, 3, 0, 0);
					safe.addGroup(65538, 170, 0, 110, 120);
					safe.addUnits(0, 2500, 2, 2, 3, 3, 0, 4, 0, 0);
					safe.addGroup(11, 170, 0, 125, 105);
					safe.addUnits(0, 2500, 1, 2, 4, 4, 0, 5, 0, 0);
					safe.addGroup(65539, 170, 0, 130, 110);
					safe.addUnits(0, 2250, 1, 3, 5, 5, 0, 6, 0, 0);
				}
				if (levelRef == 2) {
					safe.addGroup(65540, 170, 15000, 75, 100);
					safe.addUnits(0, 3000, 5, 5, 5, 5, 3, 3, 0, 0);
					safe.addUnits(1, 3000, 5, 5, 5, 5, 3, 3, 0, 0);
					safe.addGroup(65541, 170, 10000, 125, 100);
					safe.addUnits(0, 3000, 4, 4, 5, 7, 5, 4, 0, 0);
					safe.addUnits(1, 3000, 4, 4, 5, 7, 5, 4, 0, 0);
					safe.addGroup(65542, 171, 25000, 150, 100);
					safe.addUnits(2, 3000, 2, 2, 2, 4, 8, 8, 0, 0);
					safe.addGroup(65543, 168, 25000, 175, 100);
					safe.addUnits(0, 3500, 3, 3, 6, 8, 6, 6, 0, 0);
					safe.addUnits(1, 3500, 3, 3, 6, 8, 6, 6, 0, 0);
					safe.addUnits(2, 3500, 3, 3, 6, 8, 6, 6, 0, 0);
					safe.addGroup(65544, 171, 10000, 225, 105);
					safe.addUnits(0, 3000, 3, 3, 5, 7, 8, 8, 0, 0);
					safe.addUnits(1, 3000, 3, 3, 5, 7, 8, 8, 0, 0);
					safe.addUnits(2, 3500, 3, 3, 5, 6, 7, 7, 0, 0);
					safe.addGroup(65545, 170, 10000, 250, 105);
					safe.addUnits(0, 3000, 2, 2, 4, 6, 7, 7, 0, 0);
					safe.addUnits(1, 3000, 2, 2, 4, 6, 7, 7, 0, 0);
					safe.addUnits(2, 3500, 2, 2, 3, 5, 6, 6, 0, 0);
				}
				if (levelRef == 3) {
					scriptRef.addScript(4, 1, 0, 0, 1, 0);
					scriptRef.addScript(4, 3, 0, 0, 5, 0);
					safe.addGroup(65546, 170, 15000, 75, 100);
					safe.addUnits(0, 2000, 2, 2, 2, 2, 3, 5, 1, 0);
					safe.addGroup(65547, 170, 5000, 125, 100);
					safe.addUnits(0, 1750, 4, 4, 5, 7, 4, 2, 2, 0);
					safe.addGroup(65548, 171, 25000, 135, 100);
					safe.addUnits(1, 2500, 2, 2, 2, 2, 3, 1, 1, 0);
					safe.addUnits(2, 2500, 2, 2, 2, 2, 3, 1, 1, 0);
					safe.addGroup(65549, 170, 5000, 150, 100);
					safe.addUnits(0, 3500, 0, 2, 1, 2, 2, 1, 2, 0);
					safe.addUnits(1, 4000, 1, 2, 1, 2, 2, 1, 1, 0);
					safe.addUnits(2, 4000, 1, 2, 1, 2, 2, 1, 1, 0);
					safe.addGroup(65550, 171, 10000, 175, 105);
					safe.addUnits(0, 3500, 0, 1, 2, 1, 2, 2, 3, 0);
					safe.addUnits(1, 4000, 0, 2, 1, 1, 3, 2, 2, 0);
					safe.addUnits(2, 4000, 0, 1, 2, 0, 2, 2, 3, 0);
					safe.addGroup(65551, 165, 25000, 200, 105);
					safe.addUnits(0, 3500, 0, 2, 1, 1, 2, 2, 3, 0);
					safe.addUnits(1, 4000, 0, 1, 1, 1, 2, 2, 2, 0);
					safe.addUnits(2, 4000, 0, 2, 1, 1, 2, 2, 3, 0);
					safe.addUnits(3, 5000, 0, 1, 1, 1, 3, 3, 1, 0);
					safe.addGroup(65552, 170, 5000, 240, 105);
					safe.addUnits(0, 2500, 0, 1, 1, 0, 2, 2, 3, 0);
					safe.addUnits(1, 3000, 0, 1, 1, 0, 2, 2, 3, 0);
					safe.addUnits(2, 3000, 0, 1, 1, 0, 2, 2, 3, 0);
					safe.addUnits(3, 4000, 0, 1, 1, 0, 3, 3, 1, 0);
					safe.addGroup(65553, 170, 5000, 260, 110);
					safe.addUnits(0, 3500, 1, 0, 0, 0, 4, 2, 3, 0);
					safe.addUnits(1, 4000, 0, 1, 0, 0, 4, 2, 3, 0);
					safe.addUnits(2, 4000, 0, 0, 1, 0, 4, 2, 3, 0);
					safe.addUnits(3, 5000, 0, 0, 0, 1, 5, 3, 1, 0);
					safe.addGroup(65554, 165, 5000, 315, 110);
					safe.addUnits(0, 2500, 0, 0, 0, 0, 10, 0, 0, 0);
					safe.addUnits(1, 3000, 0, 0, 0, 0, 8, 0, 0, 0);
					safe.addUnits(2, 3000, 0, 0, 0, 0, 8, 0, 0, 0);
					safe.addUnits(3, 3000, 0, 0, 0, 0, 6, 0, 0, 0);
					safe.addGroup(65555, 170, 5000, 350, 110);
					safe.addUnits(0, 3500, 0, 1, 1, 0, 3, 4, 4, 0);
					safe.addUnits(1, 4000, 1, 0, 1, 0, 3, 2, 3, 0);
					safe.addUnits(2, 4000, 0, 1, 0, 0, 3, 2, 3, 0);
					safe.addUnits(3, 5000, 0, 0, 1, 0, 3, 3, 2, 0);
				}
				if (levelRef == 4) {
					scriptRef.addScript(2, 1, 0, 0, 0, 0);
					scriptRef.addScript(2, 3, 5, 5, 5, 5);
					safe.addGroup(65556, 170, 15000, 100, 100);
					safe.addUnits(0, 2500, 1, 3, 3, 3, 2, 1, 1, 0);
					safe.addGroup(65557, 170, 5000, 100, 100);
					safe.addUnits(0, 2500, 0, 2, 1, 2, 2, 1, 1, 0);
					safe.addUnits(1, 3500, 0, 0, 2, 3, 3, 2, 1, 0);
					safe.addGroup(65558, 166, 5000, 125, 100);
					safe.addUnits(0, 3000, 0, 0, 1, 2, 3, 3, 3, 0);
					safe.addUnits(1, 2500, 0, 0, 1, 2, 3, 4, 3, 0);
					safe.addGroup(65559, 171, 5000, 150, 100);
					safe.addUnits(0, 3000, 0, 2, 0, 0, 3, 3, 2, 0);
					safe.addUnits(1, 2500, 0, 0, 2, 0, 4, 2, 1, 0);
					safe.addGroup(65560, 170, 25000, 175, 105);
					safe.addUnits(0, 3000, 1, 2, 0, 0, 3, 3, 2, 0);
					safe.addUnits(1, 2000, 0, 1, 1, 0, 3, 2, 1, 0);
					safe.addUnits(2, 2500, 1, 2, 0, 0, 3, 3, 2, 0);
					safe.addUnits(3, 2500, 1, 2, 2, 0, 3, 2, 2, 0);
					safe.addGroup(65561, 171, 25000, 275, 105);
					safe.addUnits(1, 4500, 0, 0, 0, 0, 0, 0, 0, 2);
					safe.addUnits(3, 2500, 0, 0, 0, 0, 0, 0, 0, 1);
					safe.addGroup(65562, 170, 25000, 200, 110);
					safe.addUnits(0, 3000, 1, 2, 0, 0, 3, 1, 2, 0);
					safe.addUnits(1, 2000, 0, 1, 0, 2, 3, 3, 1, 1);
					safe.addUnits(2, 2500, 1, 2, 0, 1, 4, 3, 2, 0);
					safe.addUnits(3, 2500, 0, 3, 1, 0, 2, 2, 1, 1);
					safe.addGroup(65563, 170, 25000, 275, 110);
					safe.addUnits(0, 3000, 1, 0, 0, 0, 3, 1, 2, 2);
					safe.addUnits(1, 2000, 2, 0, 1, 0, 3, 3, 1, 1);
					safe.addUnits(2, 2500, 0, 1, 0, 0, 2, 3, 1, 2);
					safe.addUnits(3, 2500, 3, 2, 0, 1, 1, 2, 1, 1);
				}
				if (levelRef == 5) {
					scriptRef.addScript(2, 1, 0, 0, 0, 0);
					scriptRef.addScript(2, 3, 5, 5, 5, 5);
					safe.addGroup(65564, 170, 15000, 100, 100);
					safe.addUnits(0, 2000, 3, 4, 5, 5, 4, 2, 2, 1);
					safe.addGroup(65565, 171, 5000, 125, 100);
					safe.addUnits(0, 2000, 2, 2, 3, 4, 3, 2, 3, 1);
					safe.addGroup(65566, 170, 5000, 150, 105);
					safe.addUnits(0, 2000, 1, 2, 3, 4, 5, 3, 4, 2);
					safe.addGroup(65567, 171, 5000, 200, 105);
					safe.addUnits(0, 2500, 1, 2, 3, 2, 3, 2, 2, 2);
					safe.addUnits(1, 3000, 1, 2, 3, 2, 3, 1, 1, 1);
					safe.addGroup(65568, 170, 5000, 225, 110);
					safe.addUnits(0, 2500, 0, 1, 2, 1, 3, 1, 2, 2);
					safe.addUnits(1, 2500, 0, 1, 1, 2, 3, 1, 1, 1);
					safe.addGroup(65569, 170, 5000, 600, 110);
					safe.addUnits(0, 2000, 0, 0, 0, 0, 10, 0, 0, 0);
					safe.addUnits(1, 2000, 0, 0, 0, 0, 8, 0, 0, 0);
					safe.addGroup(65552, 170, 5000, 300, 115);
					safe.addUnits(0, 2000, 2, 2, 1, 1, 0, 4, 4, 2);
					safe.addUnits(1, 2000, 3, 1, 2, 1, 0, 4, 3, 1);
					safe.addGroup(65570, 170, 5000, 350, 120);
					safe.addUnits(0, 2000, 1, 2, 0, 1, 2, 4, 5, 2);
					safe.addUnits(1, 2000, 1, 1, 0, 0, 1, 4, 5, 2);
				}
				if (levelRef == 6) {
					scriptRef.addScript(1, 1, 0, 0, 0, 0);
					scriptRef.addScript(1, 3, 7, 6, 4, 5);
					safe.addGroup(13, 170, 15000, 140, 100);
					safe.addUnits(0, 1800, 4, 4, 4, 4, 3, 1, 0, 0);
					safe.addGroup(65571, 170, 5000, 160, 100);
					safe.addUnits(0, 1500, 0, 1, 2, 3, 3, 2, 0, 0);
					safe.addGroup(15, 171, 5000, 180, 100);
					safe.addUnits(0, 2500, 1, 0, 5, 0, 1, 3, 0, 0);
					safe.addUnits(1, 2500, 0, 2, 5, 0, 2, 2, 0, 0);
					safe.addGroup(16, 170, 5000, 200, 105);
					safe.addUnits(0, 2500, 0, 1, 1, 2, 1, 3, 1, 0);
					safe.addUnits(1, 2500, 0, 1, 1, 1, 2, 3, 1, 0);
					safe.addGroup(17, 168, 5000, 225, 105);
					safe.addUnits(0, 2500, 0, 0, 1, 2, 1, 3, 1, 0);
					safe.addUnits(1, 2500, 2, 1, 1, 0, 2, 3, 0, 1);
					safe.addGroup(65572, 165, 5000, 250, 105);
					safe.addUnits(0, 2500, 0, 0, 1, 2, 1, 3, 1, 0);
					safe.addUnits(1, 2500, 2, 1, 1, 0, 2, 3, 0, 1);
					safe.addGroup(19, 171, 5000, 275, 110);
					safe.addUnits(0, 2500, 0, 0, 1, 0, 1, 3, 2, 1);
					safe.addUnits(1, 2500, 0, 1, 1, 0, 2, 3, 2, 1);
					safe.addGroup(20, 170, 5000, 300, 110);
					safe.addUnits(0, 2500, 0, 1, 1, 0, 2, 3, 2, 2);
					safe.addUnits(1, 2500, 0, 1, 1, 0, 2, 3, 2, 2);
					safe.addGroup(11, 170, 5000, 350, 115);
					safe.addUnits(0, 2500, 0, 0, 1, 2, 6, 2, 2, 0);
					safe.addUnits(1, 2500, 0, 1, 1, 3, 6, 2, 2, 0);
					safe.addGroup(65573, 170, 5000, 360, 120);
					safe.addUnits(0, 2500, 0, 1, 2, 3, 4, 3, 2, 2);
					safe.addUnits(1, 2500, 1, 1, 2, 2, 3, 2, 2, 1);
				}
				if (levelRef == 7) {
					scriptRef.addScript(1, 1, 0, 0, 0, 0);
					scriptRef.addScript(1, 3, 3, 3, 4, 5);
					safe.addGroup(65574, 170, 15000, 100, 100);
					safe.addUnits(0, 1800, 5, 2, 5, 5, 4, 1, 0, 0);
					safe.addGroup(65575, 170, 5000, 125, 100);
					safe.addUnits(0, 2000, 2, 3, 2, 5, 4, 1, 0, 0);
					safe.addUnits(1, 2500, 2, 1, 2, 2, 2, 1, 0, 0);
					safe.addGroup(65576, 170, 5000, 150, 105);
					safe.addUnits(0, 2000, 5, 2, 3, 5, 3, 1, 0, 0);
					safe.addUnits(1, 3000, 1, 4, 5, 2, 2, 4, 1, 0);
					safe.addGroup(65577, 171, 10000, 200, 105);
					safe.addUnits(0, 2000, 2, 2, 3, 1, 4, 3, 0, 0);
					safe.addUnits(1, 3000, 3, 2, 1, 2, 2, 4, 1, 0);
					safe.addGroup(65578, 170, 5000, 200, 105);
					safe.addUnits(2, 2500, 1, 2, 3, 4, 4, 3, 3, 0);
					safe.addGroup(65579, 171, 5000, 215, 105);
					safe.addUnits(0, 3500, 1, 2, 0, 1, 4, 3, 2, 1);
					safe.addUnits(1, 3000, 1, 0, 1, 2, 2, 4, 1, 0);
					safe.addUnits(2, 2500, 1, 2, 0, 2, 4, 3, 2, 0);
					safe.addGroup(65580, 170, 5000, 225, 110);
					safe.addUnits(0, 3500, 0, 2, 2, 1, 4, 3, 2, 0);
					safe.addUnits(1, 3000, 1, 2, 1, 0, 2, 4, 2, 1);
					safe.addUnits(2, 2500, 1, 2, 0, 1, 4, 3, 3, 0);
					safe.addGroup(65581, 171, 5000, 250, 110);
					safe.addUnits(0, 5500, 0, 0, 0, 0, 0, 0, 0, 2);
					safe.addUnits(1, 5000, 0, 0, 0, 0, 0, 0, 0, 2);
					safe.addUnits(2, 5500, 0, 0, 0, 0, 0, 0, 0, 2);
					safe.addGroup(65582, 171, 5000, 260, 115);
					safe.addUnits(0, 3500, 0, 1, 0, 0, 4, 3, 3, 1);
					safe.addUnits(1, 3000, 1, 0, 1, 0, 3, 4, 2, 1);
					safe.addUnits(2, 2500, 1, 1, 0, 1, 4, 3, 2, 2);
					safe.addGroup(65583, 165, 5000, 280, 120);
					safe.addUnits(0, 3500, 0, 0, 1, 0, 2, 3, 3, 2);
					safe.addUnits(1, 3000, 0, 0, 1, 0, 2, 4, 2, 1);
					safe.addUnits(2, 2500, 0, 0, 0, 1, 2, 3, 2, 2);
				}
				if (levelRef == 8) {
					scriptRef.addScript(1, 1, 0, 0, 0, 0);
					scriptRef.addScript(1, 3, 7, 6, 4, 5);
					safe.addGroup(22, 172, 15000, 125, 100);
					safe.addUnits(0, 1800, 2, 3, 4, 3, 4, 2, 1, 0);
					safe.addGroup(23, 170, 5000, 150, 100);
					safe.addUnits(0, 1800, 1, 1, 2, 3, 4, 2, 1, 1);
					safe.addGroup(65584, 171, 10000, 125, 100);
					safe.addUnits(0, 2500, 1, 3, 2, 4, 3, 3, 1, 0);
					safe.addUnits(1, 2500, 2, 3, 2, 3, 3, 3, 1, 1);
					safe.addGroup(65585, 170, 5000, 200, 105);
					safe.addUnits(0, 3000, 3, 3, 2, 2, 2, 4, 2, 0);
					safe.addUnits(1, 3000, 3, 3, 2, 2, 2, 3, 1, 1);
					safe.addGroup(26, 170, 5000, 400, 110);
					safe.addUnits(0, 2000, 3, 3, 3, 4, 0, 0, 0, 0);
					safe.addUnits(1, 2000, 3, 3, 3, 4, 0, 0, 0, 0);
					safe.addGroup(65586, 166, 5000, 450, 120);
					safe.addUnits(0, 2000, 0, 0, 0, 0, 8, 0, 0, 0);
					safe.addUnits(1, 2000, 0, 0, 0, 0, 8, 0, 0, 0);
					safe.addGroup(28, 170, 5000, 300, 110);
					safe.addUnits(0, 2500, 2, 0, 1, 0, 3, 4, 2, 1);
					safe.addUnits(1, 2500, 0, 2, 0, 0, 3, 4, 2, 0);
					safe.addGroup(29, 170, 5000, 300, 110);
					safe.addUnits(0, 2500, 0, 0, 1, 0, 3, 3, 2, 0);
					safe.addUnits(1, 2500, 1, 0, 0, 1, 3, 3, 3, 1);
					safe.addGroup(65587, 171, 5000, 450, 115);
					safe.addUnits(0, 4500, 0, 0, 0, 0, 0, 0, 0, 2);
					safe.addUnits(1, 6500, 0, 0, 0, 0, 0, 0, 0, 2);
					safe.addGroup(31, 170, 5000, 450, 120);
					safe.addUnits(0, 2500, 2, 2, 0, 2, 3, 4, 3, 2);
					safe.addUnits(1, 2500, 0, 2, 3, 0, 3, 4, 2, 2);
				}
				if (levelRef == 9) {
					safe.addGroup(65588, 170, 15000, 150, 100);
					safe.addUnits(0, 2000, 1, 1, 1, 1, 3, 2, 0, 0);
					safe.addGroup(65589, 170, 5000, 275, 105);
					safe.addUnits(0, 2000, 1, 1, 1, 1, 1, 3, 0, 0);
					safe.addGroup(65590, 171, 10000, 300, 105);
					safe.addUnits(0, 2000, 0, 0, 1, 1, 2, 3, 2, 0);
					safe.addGroup(65591, 170, 5000, 200, 110);
					safe.addUnits(0, 2500, 1, 0, 2, 2, 3, 3, 1, 0);
					safe.addUnits(1, 2500, 1, 0, 2, 2, 3, 3, 1, 0);
					safe.addGroup(65592, 166, 5000, 250, 110);
					safe.addUnits(0, 2500, 0, 0, 1, 2, 2, 3, 1, 0);
					safe.addUnits(1, 2500, 0, 0, 1, 2, 2, 2, 0, 0);
					safe.addGroup(65593, 170, 5000, 275, 115);
					safe.addUnits(0, 2500, 0, 0, 1, 2, 2, 2, 1, 1);
					safe.addUnits(1, 2500, 0, 0, 1, 2, 2, 1, 0, 0);
					safe.addGroup(65594, 170, 5000, 275, 120);
					safe.addUnits(0, 2500, 0, 0, 1, 0, 0, 3, 1, 1);
					safe.addUnits(1, 2500, 0, 0, 2, 1, 0, 3, 1, 1);
				}
				if (levelRef == 10) {
					scriptRef.addScript(1, 1, 0, 0, 0, 0);
					scriptRef.addScript(1, 3, 7, 6, 4, 5);
					safe.addGroup(65595, 170, 15000, 200, 100);
					safe.addUnits(0, 2000, 1, 1, 1, 2, 3, 2, 0, 0);
					safe.addGroup(65596, 167, 5000, 250, 105);
					safe.addUnits(0, 2000, 1, 1, 2, 2, 2, 3, 1, 0);
					safe.addGroup(65597, 170, 5000, 200, 110);
					safe.addUnits(0, 2500, 0, 1, 1, 1, 2, 3, 1, 0);
					safe.addUnits(1, 2500, 1, 2, 1, 2, 3, 3, 1, 0);
					safe.addGroup(65598, 171, 5000, 175, 115);
					safe.addUnits(0, 3000, 1, 0, 2, 2, 3, 4, 1, 0);
					safe.addUnits(1, 3000, 1, 2, 2, 2, 3, 3, 2, 1);
					safe.addUnits(2, 3000, 1, 0, 2, 2, 3, 3, 1, 0);
					safe.addGroup(65599, 169, 5000, 200, 110);
					safe.addUnits(0, 3500, 0, 0, 1, 2, 2, 3, 1, 1);
					safe.addUnits(1, 3500, 0, 0, 1, 2, 2, 2, 1, 0);
					safe.addUnits(2, 3500, 0, 0, 1, 2, 2, 2, 2, 0);
					safe.addGroup(65600, 168, 5000, 180, 120);
					safe.addUnits(0, 3500, 0, 0, 1, 1, 2, 3, 2, 1);
					safe.addUnits(1, 3500, 1, 0, 1, 0, 2, 3, 2, 1);
					safe.addUnits(2, 3500, 0, 2, 1, 0, 2, 3, 2, 1);
					safe.addGroup(65601, 171, 5000, 200, 110);
					safe.addUnits(0, 4000, 1, 1, 0, 0, 3, 3, 2, 1);
					safe.addUnits(1, 3500, 1, 1, 0, 0, 3, 3, 2, 1);
					safe.addUnits(2, 3500, 0, 2, 0, 0, 3, 3, 2, 1);
					safe.addUnits(3, 4000, 0, 2, 0, 0, 3, 3, 2, 1);
					safe.addGroup(65602, 168, 5000, 225, 120);
					safe.addUnits(0, 4000, 1, 1, 0, 0, 3, 4, 3, 1);
					safe.addUnits(1, 3500, 1, 1, 0, 0, 3, 4, 2, 1);
					safe.addUnits(2, 3500, 0, 2, 0, 0, 3, 4, 3, 1);
					safe.addUnits(3, 4000, 0, 2, 0, 0, 3, 4, 2, 1);
					safe.addGroup(65603, 169, 5000, 250, 110);
					safe.addUnits(0, 6000, 0, 0, 0, 0, 0, 0, 0, 3);
					safe.addUnits(1, 6500, 0, 0, 0, 0, 0, 0, 0, 3);
					safe.addUnits(2, 6500, 0, 0, 0, 0, 0, 0, 0, 3);
					safe.addUnits(3, 6000, 0, 0, 0, 0, 0, 0, 0, 3);
					safe.addGroup(65604, 170, 5000, 280, 120);
					safe.addUnits(0, 4000, 1, 1, 0, 0, 5, 4, 3, 1);
					safe.addUnits(1, 3500, 1, 1, 0, 0, 5, 4, 2, 2);
					safe.addUnits(2, 3500, 0, 2, 0, 0, 5, 4, 3, 1);
					safe.addUnits(3, 4000, 0, 2, 0, 0, 5, 4, 3, 2);
				}
				// Taken after the tables are loaded, then the script is started for the current
				// phase.
				GameEngine.waveNumber = GameEngine.waves.currentWave;
				if (GameEngine.script != null) {
					GameEngine.script.start(GameEngine.phase);
				}
				// Row level - 1 of the level table supplies columns 0 gold, 1 health and max
				// health, 4 damage percent, 5 skill level, 6 banner duration and 7 minimum banner
				// type. So level must be in range by this point.
				GameEngine.gold = LevelConfig.levels[GameEngine.level - 1][0];
				GameEngine.health = LevelConfig.levels[GameEngine.level - 1][1];
				GameEngine.maxHealth = LevelConfig.levels[GameEngine.level - 1][1];
				final SpawnManager spawnRef = GameEngine.battle;
				spawnRef.damagePercent = LevelConfig.levels[GameEngine.level - 1][4];
				GameEngine.skillLevel = LevelConfig.levels[GameEngine.level - 1][5];
				GameEngine.bannerDuration = LevelConfig.levels[GameEngine.level - 1][6];
				GameEngine.minBossType = LevelConfig.levels[GameEngine.level - 1][7];
				// The first kill banner waits a full bannerDuration, and the banner queue starts
				// empty.
				GameEngine.bannerTimer = GameEngine.bannerDuration;
				GameEngine.bannerTime = 0;
				GameEngine.bannerQueue = new Vector();
				GameEngine.hoveredEnemy = null;
				GameEngine.mapPixelWidth = GameEngine.tileGrid.columnCount << 1;
				GameEngine.mapPixelHeight = GameEngine.tileGrid.rowCount << 1;
				GameEngine.hud = new EffectPlayer();
				// Saved data is loaded only after every object exists, so it can overwrite the
				// fresh values.
				if (loadPhase) {
					SaveManager.loadGame();
				}
				CommandPanel.prepareLevel();
				CommandPanel.scrollX = 0;
				return 12289;
			}
		}
		return -1;
	}
	
	public static void onLoadComplete(final int s) {
		switch (s) {
			case 0: {
				HG.loadEnd = true;
				break;
			}
		}
	}
	
	/**
	 * Prepares play for state 1: panel geometry, view size, camera and cursor centred, modes
	 * reset, music and opening panel 2.
	 */
	public static void resetLevel(final int s) {
		switch (s) {
			case 1: {
				if (GameEngine.skipFirstTick) {
					GameEngine.skipFirstTick = false;
					break;
				}
				ArmyPanel.panelWidth = Gfx.screenWidth - 32;
				ArmyPanel.marginX = 16;
				ArmyPanel.lineHeight = Gfx.spriteHeight(2) + 4;
				ArmyPanel.panelHeight = Gfx.screenHeight * 3 / 4;
				ArmyPanel.marginY = Gfx.fontHeight(1);
				ArmyPanel.scrollPos = 0;
				(GameEngine.panelText = new Sprite(ArmyPanel.panelWidth - 8, ArmyPanel.marginY, 0)).setMargins(0, 0);
				GameEngine.panelText.limit = ArmyPanel.panelWidth - 24 + Gfx.spriteWidth(2) * 3 / 2 - 3;
				ArmyPanel.openness = 0;
				ArmyPanel.state = -1;
				GameEngine.tileSize = 32;
				GameEngine.edgeMargin = 1920;
				// Example: a 240 by 320 screen at tileSize 32 gives halfViewW 120 * 240 = 28800
				// and halfViewH 160 * 240 = 38400.
				GameEngine.halfViewW = Gfx.screenWidth / 2 * 7680 / GameEngine.tileSize;
				GameEngine.halfViewH = Gfx.screenHeight / 2 * 7680 / GameEngine.tileSize;
				GameEngine.lastX = 0;
				GameEngine.lastY = 0;
				GameEngine.mapWidth = GameEngine.levelData.width * 7680 - 2 * GameEngine.halfViewW;
				GameEngine.mapHeight = GameEngine.levelData.height * 7680 - 2 * GameEngine.halfViewH;
				GameEngine.viewX = GameEngine.halfViewW;
				GameEngine.viewY = GameEngine.halfViewH;
				GameEngine.cameraX = GameEngine.mapWidth / 2;
				GameEngine.cameraY = GameEngine.mapHeight / 2;
				// On level 11 in phase 0 the camera starts 2.5 tiles higher and half a tile
				// further left than the map centre.
				if (11 == GameEngine.level && GameEngine.phase == 0) {
					GameEngine.cameraY -= 19200;
					GameEngine.cameraX -= 3840;
				}
				GameEngine.camTargetX = GameEngine.cameraX;
				GameEngine.camTargetY = GameEngine.cameraY;
				GameEngine.buildMode = true;
				GameEngine.moveMode = false;
				GameEngine.panelOpen = false;
				GameEngine.selectedUnit = null;
				GameEngine.canCapture = false;
				GameEngine.animTime = 0;
				GameEngine.hoverTimer = 0;
				GameEngine.selectedTimer = 0;
				GameEngine.pausedGame = false;
				if (1 == GameEngine.level && GameEngine.phase == 0) {
					// first level starts with the controllable unit selected
					Unit unit = null;
					// Picks the first unit with mode 5. The loop ends by pushing j past the end,
					// so unit still refers to that match when it is passed to select.
					for (int j = 0; j < GameEngine.sprites.units.size(); ++j) {
						unit = (Unit)GameEngine.sprites.units.elementAt(j);
						if (unit.mode == 5) {
							GameEngine.selectedUnit = unit;
							j = GameEngine.sprites.units.size();
						}
					}
					if (GameEngine.selectedUnit != null) {
						GameEngine.buildMode = false;
						GameEngine.moveMode = true;
						GameEngine.towers.select(GameEngine.waves, unit);
					}
				}
				Sound.stopAll();
				Sound.playTrack(2);
				GameEngine.pausedGame = false;
				ArmyPanel.show(2);
				break;
			}
		}
	}
	
	/**
	 * Handles a menu command id. Most branches close the menu with HG.popMenu after changing game
	 * fields.
	 */
	public static void handleMenuCommand(final int command) {
		switch (command) {
			case 2: {
				// Commands 2 and 4 both call fadeScreen with 8194. Command 4 first sets level 99
				// so initState(2) resumes from a save.
				HG.fadeScreen(0, 8194);
				break;
			}
			case 3: {
				// Opens the level strip at level 1 with an initial scroll step of 4 toward the
				// right.
				GameEngine.selectedLevel = 1;
				GameEngine.moveDir = 1;
				GameEngine.moveStep = 4;
				CommandPanel.selectLevel(GameEngine.selectedLevel);
				HG.setState(0);
				break;
			}
			case 4: {
				GameEngine.level = 99;
				HG.fadeScreen(0, 8194);
				break;
			}
			case 5: {
				ArmyPanel.show(4);
				HG.popMenu();
				break;
			}
			case 6: {
				// Marks the waves as released and sets burnDamage 10000 for 5000 delay units on
				// every enemy except type 7; by the burn formula that is 100 per delay unit before
				// armor.
				GameEngine.waves.released = true;
				for (int i = 0; i < GameEngine.sprites.enemies.size(); i++) {
					final Enemy en = (Enemy)GameEngine.sprites.enemies.elementAt(i);
					if (en.type != 7) {
						en.burnDamage = 10000;
						en.burnTime = 5000;
					}
				}
				HG.popMenu();
				break;
			}
			case 7: {
				// Adds 1000 gold at once.
				GameEngine.gold += 1000;
				HG.popMenu();
				break;
			}
			case 8: {
				for (int i = 1; i <= 10; ++i) {
					// Opens levels 1..10 for starting.
					GameEngine.levelOpen[i] = 1;
				}
				HG.popMenu();
				break;
			}
			case 9: {
				GameEngine.skipRequested = true;
				HG.popMenu();
				break;
			}
			case 10: {
				for (int i = 0; i < 10; ++i) {
					// Clears levelScores for levels 1 to 10 and saves them.
					GameEngine.levelScores[i + 1] = 0;
				}
				SaveManager.saveHighscores();
				HG.popMenu();
				HG.setMenuState(12, false);
				break;
			}
			case 11:
			case 12: {
				HG.popMenu();
				HG.setMenuState(7);
				break;
			}
			case 17: {
				// Sets option 0 to 0, and option 4 to 50 if options 4 and 5 are both 0, then
				// restarts sound with loop 0 and updates menu item 7.
				HG.setOption(0, 0);
				if (HG.getOption(4) == 0 && HG.getOption(5) == 0) {
					HG.setOption(4, 50);
				}
				Sound.stopAll();
				Sound.playLoop(0);
				if (HG.getActiveMenu() != null) {
					HG.getActiveMenu().setStateById(7, false);
				}
				break;
			}
			case 18: {
				// Sets options 4 and 5 to 0 and updates menu item 7 of the active menu.
				HG.setOption(4, 0);
				HG.setOption(5, 0);
				if (HG.getActiveMenu() != null) {
					HG.getActiveMenu().setStateById(7, false);
				}
				break;
			}
		}
	}
	
	/**
	 * Maps key codes per state and always returns false. Keys 2 and 5 act vertically and 3 and 4
	 * horizontally; 10, 12, 16 and 18 are diagonals.
	 */
	public static boolean onKeyPressed(final int key) {
		switch (HG.getState()) {
			case 0: {
				switch (key) {
					case 2: {
						CommandPanel.scrollBar.scroll(-Gfx.fontHeight(1) / 2);
						break;
					}
					case 3: {
						// Keys 3 and 4 step the selection within 1..10 only after the strip has
						// settled, and clear menuLocked until it settles again.
						if (GameEngine.menuLocked && GameEngine.selectedLevel > 1) {
							--GameEngine.selectedLevel;
							GameEngine.menuLocked = false;
							break;
						}
						break;
					}
					case 4: {
						if (GameEngine.menuLocked && GameEngine.selectedLevel < 10) {
							++GameEngine.selectedLevel;
							GameEngine.menuLocked = false;
							break;
						}
						break;
					}
					case 5: {
						CommandPanel.scrollBar.scroll(Gfx.fontHeight(1) / 2);
						break;
					}
					case 6:
					case 7: {
						if (GameEngine.menuLocked) {
							// Only levels with levelOpen above 0 start. With any saved data
							// (available non-zero) menu 15 is pushed instead of fading straight
							// in.
							if (GameEngine.levelOpen[GameEngine.selectedLevel] > 0) {
								GameEngine.level = GameEngine.selectedLevel;
								GameEngine.menuLocked = false;
								if (SaveManager.available == 0) {
									HG.fadeScreen(0, 8194);
								}
								else {
									HG.pushMenu(new Menu(15));
								}
							}
							else {
								GameEngine.menuLocked = false;
								HG.pushMenu(new Menu(16));
							}
						}
						break;
					}
					case 8: {
						HG.clearMenuStack();
						HG.setMenuState(7);
						break;
					}
				}
				break;
			}
			// In play, direction keys scroll the panel text, move the cursor in build mode, or
			// step the steered unit in move mode.
			case 1: {
				switch (key) {
					case 2: {
						if (GameEngine.inputCooldown <= 0) {
							if (GameEngine.panelOpen) {
								GameEngine.panelText.scroll(-Gfx.fontHeight(1) / 2);
							}
							else if (GameEngine.buildMode) {
								// Cursor steps grow with each press: dragSpeed rises by one and is
								// pulled back when it would pass maxDragSpeed.
								GameEngine.viewY -= GameEngine.speedScale * GameEngine.dragSpeed * (int)HG.CURRENT_DELAY / 100;
								++GameEngine.dragSpeed;
								if (GameEngine.dragSpeed > GameEngine.maxDragSpeed) {
									--GameEngine.dragSpeed;
								}
							}
							else if (GameEngine.moveMode && (GameEngine.selectedUnit.type < 10 || GameEngine.selectedUnit.type >= 20)) {
								GameEngine.selectedUnit.step(0, -1);
								if (GameEngine.selectedUnit.type >= 10) {
									GameEngine.towers.moveUnit(GameEngine.selectedUnit, 0, -1);
								}
							}
							GameEngine.inputCooldown = 1;
						}
						break;
					}
					case 3: {
						if (GameEngine.inputCooldown <= 0) {
							if (!GameEngine.panelOpen) {
								if (GameEngine.buildMode) {
									GameEngine.viewX -= GameEngine.speedScale * GameEngine.dragSpeed * (int)HG.CURRENT_DELAY / 100;
									++GameEngine.dragSpeed;
									if (GameEngine.dragSpeed > GameEngine.maxDragSpeed) {
										--GameEngine.dragSpeed;
									}
								}
								else if (GameEngine.moveMode && (GameEngine.selectedUnit.type < 20 || GameEngine.selectedUnit.type >= 30)) {
									GameEngine.selectedUnit.step(-1, 0);
									if (GameEngine.selectedUnit.type >= 10) {
										GameEngine.towers.moveUnit(GameEngine.selectedUnit, -1, 0);
									}
								}
							}
							GameEngine.inputCooldown = 1;
						}
						break;
					}
					case 4: {
						if (GameEngine.inputCooldown <= 0) {
							if (!GameEngine.panelOpen) {
								if (GameEngine.buildMode) {
									GameEngine.viewX += GameEngine.speedScale * GameEngine.dragSpeed * (int)HG.CURRENT_DELAY / 100;
									++GameEngine.dragSpeed;
									if (GameEngine.dragSpeed > GameEngine.maxDragSpeed) {
										--GameEngine.dragSpeed;
									}
								}
								else if (GameEngine.moveMode && (GameEngine.selectedUnit.type < 20 || GameEngine.selectedUnit.type >= 30)) {
									GameEngine.selectedUnit.step(1, 0);
									if (GameEngine.selectedUnit.type >= 10) {
										GameEngine.towers.moveUnit(GameEngine.selectedUnit, 1, 0);
									}
								}
							}
							GameEngine.inputCooldown = 1;
						}
						break;
					}
					case 5: {
						if (GameEngine.inputCooldown <= 0) {
							if (GameEngine.panelOpen) {
								GameEngine.panelText.scroll(Gfx.fontHeight(1) / 2);
							}
							else if (GameEngine.buildMode) {
								GameEngine.viewY += GameEngine.speedScale * GameEngine.dragSpeed * (int)HG.CURRENT_DELAY / 100;
								++GameEngine.dragSpeed;
								if (GameEngine.dragSpeed > GameEngine.maxDragSpeed) {
									--GameEngine.dragSpeed;
								}
							}
							else if (GameEngine.moveMode && (GameEngine.selectedUnit.type < 10 || GameEngine.selectedUnit.type >= 20)) {
								GameEngine.selectedUnit.step(0, 1);
								if (GameEngine.selectedUnit.type >= 10) {
									GameEngine.towers.moveUnit(GameEngine.selectedUnit, 0, 1);
								}
							}
							GameEngine.inputCooldown = 1;
						}
						break;
					}
					// Select key with a 300 cooldown. With the panel open it advances or confirms
					// the panel. In build mode it opens panel 1 for unit modes 2 to 4, enters move
					// mode for mode 5, or toggles the nearest enemy. In move mode it returns to
					// build mode.
					case 6: {
						if (GameEngine.inputCooldown <= 0) {
							GameEngine.inputCooldown = 300;
							if (GameEngine.panelOpen) {
								if (ArmyPanel.state == -1) {
									ArmyPanel.state = 0;
									ArmyPanel.openness = 0;
								}
								else if (ArmyPanel.state == 1) {
									ArmyPanel.openness = 1000;
								}
								else if (ArmyPanel.state == 0) {
									ArmyPanel.confirm();
								}
							}
							else if (GameEngine.buildMode) {
								if (GameEngine.selectedUnit != null) {
									switch (GameEngine.selectedUnit.mode) {
										case 2:
										case 3:
										case 4: {
											ArmyPanel.show(1);
											break;
										}
										case 5: {
											GameEngine.moveMode = true;
											GameEngine.buildMode = false;
											GameEngine.canCapture = GameEngine.selectedUnit.canCapture(GameEngine.skillLevel);
											EffectPlayer.play(GameEngine.selectedUnit.type);
											break;
										}
									}
								}
								else {
									// toggle the highlighted enemy nearest to the cursor
									final SpawnManager spawnManager = GameEngine.battle;
									final int px = GameEngine.cameraX + GameEngine.viewX;
									final int py = GameEngine.cameraY + GameEngine.viewY + 1920;
									Enemy best = null;
									int tolerance = 64;
									for (int j = 0; j < spawnManager.world.enemies.size(); j++) {
										final Enemy enemy = (Enemy)spawnManager.world.enemies.elementAt(j);
										if (enemy.alive) {
											// Same tenths-of-a-tile squared distance as the unit
											// pick, measured to the enemy's drawn position
											// including its offsets.
											final int dist = ((enemy.x + enemy.offsetX) * 10 / 7680 - px * 10 / 7680) * ((enemy.x + enemy.offsetX) * 10 / 7680 - px * 10 / 7680) + ((enemy.y + enemy.offsetY) * 10 / 7680 - py * 10 / 7680) * ((enemy.y + enemy.offsetY) * 10 / 7680 - py * 10 / 7680);
											if (dist < tolerance) {
												if (enemy.type != 7) {
													best = enemy;
													tolerance = dist;
												}
												else {
													// A type 7 enemy under the cursor highlights a enemy-7
													// member of its group instead; the last such member
													// in list order wins.
													for (int k = 0; k < spawnManager.world.enemies.size(); k++) {
														final Enemy member = (Enemy)spawnManager.world.enemies.elementAt(k);
														if (member.type != 7 && member.groupId == enemy.groupId) {
															best = member;
															tolerance = dist;
														}
													}
												}
											}
										}
									}
									// Picking the already marked enemy clears the mark; any other
									// pick replaces it.
									if (best != null) {
										if (best == GameEngine.hoveredEnemy) {
											GameEngine.hoveredEnemy = null;
										}
										else {
											GameEngine.hoveredEnemy = best;
										}
									}
								}
							}
							else if (GameEngine.moveMode) {
								GameEngine.moveMode = false;
								GameEngine.buildMode = true;
							}
						}
						break;
					}
					// These panel checks are separate ifs, not else-ifs as under key 6. So a press
					// in state -1 sets state 0 and then also confirms in the same call.
					case 7: {
						if (GameEngine.panelOpen) {
							if (ArmyPanel.state == -1) {
								ArmyPanel.state = 0;
								ArmyPanel.openness = 0;
							}
							if (ArmyPanel.state == 1) {
								ArmyPanel.openness = 1000;
							}
							if (ArmyPanel.state == 0) {
								ArmyPanel.confirm();
							}
							break;
						}
						// In move mode this offers capture (panel 5) when the unit allows it at
						// the current skill level. In build mode it releases the next wave while
						// any remain.
						if (GameEngine.moveMode && GameEngine.selectedUnit.canCapture(GameEngine.skillLevel)) {
							ArmyPanel.show(5);
							break;
						}
						if (GameEngine.buildMode && GameEngine.waves.remaining() > 0) {
							GameEngine.waves.spawnNext();
							break;
						}
						break;
					}
					case 8: {
						// With the panel open it cancels in state 0; otherwise HG.setMenuState(8)
						// is called.
						if (GameEngine.panelOpen) {
							if (ArmyPanel.state == -1) {
								ArmyPanel.state = 0;
								ArmyPanel.openness = 0;
							}
							if (ArmyPanel.state == 1) {
								ArmyPanel.openness = 1000;
							}
							if (ArmyPanel.state == 0) {
								ArmyPanel.cancel();
							}
							break;
						}
						HG.setMenuState(8);
						break;
					}
					case 10: {
						if (GameEngine.inputCooldown <= 0) {
							if (!GameEngine.panelOpen) {
								if (GameEngine.buildMode) {
									GameEngine.viewX -= GameEngine.speedScale * GameEngine.dragSpeed * (int)HG.CURRENT_DELAY / 100;
									GameEngine.viewY -= GameEngine.speedScale * GameEngine.dragSpeed * (int)HG.CURRENT_DELAY / 100;
									++GameEngine.dragSpeed;
									if (GameEngine.dragSpeed > GameEngine.maxDragSpeed) {
										--GameEngine.dragSpeed;
									}
								}
								else if (GameEngine.moveMode && GameEngine.selectedUnit.type < 10) {
									GameEngine.selectedUnit.step(-1, -1);
								}
							}
							GameEngine.inputCooldown = 1;
						}
						break;
					}
					case 12: {
						if (GameEngine.inputCooldown <= 0) {
							if (!GameEngine.panelOpen) {
								if (GameEngine.buildMode) {
									GameEngine.viewX += GameEngine.speedScale * GameEngine.dragSpeed * (int)HG.CURRENT_DELAY / 100;
									GameEngine.viewY -= GameEngine.speedScale * GameEngine.dragSpeed * (int)HG.CURRENT_DELAY / 100;
									++GameEngine.dragSpeed;
									if (GameEngine.dragSpeed > GameEngine.maxDragSpeed) {
										--GameEngine.dragSpeed;
									}
								}
								else if (GameEngine.moveMode && GameEngine.selectedUnit.type < 10) {
									GameEngine.selectedUnit.step(1, -1);
								}
							}
							GameEngine.inputCooldown = 1;
						}
						break;
					}
					case 16: {
						if (GameEngine.inputCooldown <= 0) {
							if (!GameEngine.panelOpen) {
								if (GameEngine.buildMode) {
									GameEngine.viewX -= GameEngine.speedScale * GameEngine.dragSpeed * (int)HG.CURRENT_DELAY / 100;
									GameEngine.viewY += GameEngine.speedScale * GameEngine.dragSpeed * (int)HG.CURRENT_DELAY / 100;
									++GameEngine.dragSpeed;
									if (GameEngine.dragSpeed > GameEngine.maxDragSpeed) {
										--GameEngine.dragSpeed;
									}
								}
								else if (GameEngine.moveMode && GameEngine.selectedUnit.type < 10) {
									GameEngine.selectedUnit.step(-1, 1);
								}
							}
							GameEngine.inputCooldown = 1;
						}
						break;
					}
					case 18: {
						if (GameEngine.inputCooldown <= 0) {
							if (!GameEngine.panelOpen) {
								if (GameEngine.buildMode) {
									GameEngine.viewX += GameEngine.speedScale * GameEngine.dragSpeed * (int)HG.CURRENT_DELAY / 100;
									GameEngine.viewY += GameEngine.speedScale * GameEngine.dragSpeed * (int)HG.CURRENT_DELAY / 100;
									++GameEngine.dragSpeed;
									if (GameEngine.dragSpeed > GameEngine.maxDragSpeed) {
										--GameEngine.dragSpeed;
									}
								}
								else if (GameEngine.moveMode && GameEngine.selectedUnit.type < 10) {
									GameEngine.selectedUnit.step(1, 1);
								}
							}
							GameEngine.inputCooldown = 1;
						}
						break;
					}
					case 20: {
						if (GameEngine.inputCooldown <= 0) {
							GameEngine.inputCooldown = 300;
							// Flips cameraLocked, which sets the direction shakeTimer runs in.
							GameEngine.cameraLocked = !GameEngine.cameraLocked;
							break;
						}
						break;
					}
				}
				break;
			}
		}
		return false;
	}
	
	/**
	 * Any key release in play resets the cursor step multiplier to baseSpeed.
	 */
	public static boolean onKeyReleased() {
		switch (HG.getState()) {
			case 1: {
				GameEngine.dragSpeed = GameEngine.baseSpeed;
				break;
			}
		}
		return false;
	}
	
	/**
	 * A matching signal value calls HG.setMenuState(9) and unpauses; the method returns false in
	 * every case.
	 */
	public static boolean onSignal(final long sig) {
		if (sig == 1145595430L) {
			HG.setMenuState(9);
			HG.setPause(false);
		}
		return false;
	}
	
	/**
	 * Draws the current state. Play draws the map, near placeables, the tile overlay, the
	 * remaining placeables, the cursor, the bars, the banner, then the panel or mode buttons.
	 */
	public static void paint(final Graphics gr) {
		switch (HG.getState()) {
			case 0: {
				CommandPanel.paintPanel(gr, CommandPanel.scrollX);
				CommandPanel.paintButton(gr, 2, 0);
				CommandPanel.paintLabel(gr, 1, 0);
				break;
			}
			case 1: {
				int offset = 0;
				// Example: cameraX 1000 at tileSize 32 gives 1000 - 1000 % 240 = 960, one screen
				// pixel's worth of world units.
				GameEngine.tileOffsetX = GameEngine.cameraX - GameEngine.cameraX % (7680 / GameEngine.tileSize);
				GameEngine.tileOffsetY = GameEngine.cameraY - GameEngine.cameraY % (7680 / GameEngine.tileSize);
				CommandPanel.paintMap(gr, GameEngine.tileOffsetX, GameEngine.tileOffsetY, 0, 0, GameEngine.tileGrid.columns(), GameEngine.tileGrid.rows());
				int flag = 0;
				// objects in front of the tile layer, until the first one that is too far away
				for (int i = 0; i < GameEngine.sprites.placeables.size(); ++i) {
					final Placeable placeable = (Placeable)GameEngine.sprites.placeables.elementAt(i);
					// The pass stops at the first placeable whose depth key reaches 768000, and
					// flag keeps its index for the second pass.
					if (SpriteManager.depthKey(placeable) < 768000) {
						final int x = (placeable.x + placeable.offsetX - GameEngine.tileOffsetX) * GameEngine.tileSize / 7680;
						final int y = (placeable.y + placeable.offsetY - GameEngine.tileOffsetY) * GameEngine.tileSize / 7680;
						// Only placeables within 32 pixels of the screen are drawn in this pass.
						if (x > -32 && x < Gfx.screenWidth + 32 && y > -32 && y < Gfx.screenHeight + 32) {
							final Object o = GameEngine.sprites.placeables.elementAt(i);
							if (o instanceof Drawable) {
								final Drawable dr = (Drawable)o;
								dr.draw(gr, GameEngine.tileOffsetX, GameEngine.tileOffsetY);
							}
							if (o instanceof Enemy) {
								final Enemy en = (Enemy)o;
								final int xo = GameEngine.tileOffsetX;
								final int yo = GameEngine.tileOffsetY;
								// The body stays visible while alive, for deathKind 1, or for
								// deathKinds 11 and 21 while dyingTime is above 350.
								if ((en.deathKind == 11 && en.dyingTime > 350 && !en.alive) || (en.deathKind == 21 && en.dyingTime > 350 && !en.alive) || (en.deathKind == 1 && !en.alive) || en.alive) {
									Gfx.drawSprite(gr, (en.x + en.offsetX - xo) * GameEngine.tileSize / 7680, (en.y + en.offsetY - yo) * GameEngine.tileSize / 7680, en.sprite, en.frame, 33);
								}
								if (!en.alive) {
									if (en.deathKind == 11) {
										// Blast frame 7 - dyingTime / 100, so it counts up as the
										// death timer runs down.
										final int blast = 7 - en.dyingTime / 100;
										Gfx.drawSprite(gr, (en.x + en.offsetX - xo) * GameEngine.tileSize / 7680, (en.y + en.offsetY - yo) * GameEngine.tileSize / 7680, 159, blast, 33);
									}
									if (en.deathKind == 21) {
										final int blast = 7 - en.dyingTime / 100;
										Gfx.drawSprite(gr, (en.x + en.offsetX - xo) * GameEngine.tileSize / 7680, (en.y + en.offsetY - yo) * GameEngine.tileSize / 7680, 159, blast, 33);
									}
								}
								if (en.alive && en == GameEngine.hoveredEnemy) {
									Gfx.drawSprite(gr, (en.x + en.offsetX - xo) * GameEngine.tileSize / 7680, (en.y + en.offsetY - yo) * GameEngine.tileSize / 7680 - Gfx.spriteHeight(en.sprite) / 2, 142, 0, 3);
								}
								if (en.burnDamage > 0 && en.alive) {
									// Flame frames cycle 0..4 every 100 animTime units. Types 4 to
									// 6 get two more flames 640 units to each side, offset by 2
									// and 4 frames.
									final int flame = GameEngine.animTime / 100 % 5;
									Gfx.drawSprite(gr, (en.x + en.offsetX - xo) * GameEngine.tileSize / 7680, (en.y + en.offsetY - yo) * GameEngine.tileSize / 7680 - Gfx.spriteHeight(en.sprite) / 2, 157, flame, 33);
									if (en.type == 4 || en.type == 6 || en.type == 5) {
										Gfx.drawSprite(gr, (en.x + en.offsetX - xo - 640) * GameEngine.tileSize / 7680, (en.y + en.offsetY - yo + 640) * GameEngine.tileSize / 7680 - Gfx.spriteHeight(en.sprite) / 2, 157, (flame + 2) % 5, 33);
										Gfx.drawSprite(gr, (en.x + en.offsetX - xo + 640) * GameEngine.tileSize / 7680, (en.y + en.offsetY - yo + 640) * GameEngine.tileSize / 7680 - Gfx.spriteHeight(en.sprite) / 2, 157, (flame + 4) % 5, 33);
									}
								}
								// The bar appears only for types above 2 once hp falls under 95%
								// of maxHp.
								if (en.type > 2 && en.hp < en.maxHp * 95 / 100 && en.hp > 0 && en.alive) {
									gr.setColor(63, 0, 0);
									gr.fillRect(x - 12, y - 4 - Gfx.spriteHeight(en.sprite), 24, 8);
									// The fill is 19 * hp / maxHp + 1 pixels, 1 to 20 inside the
									// 24-pixel backing. Example: hp 50 of 100 gives 10.
									final int fill = 19 * en.hp / en.maxHp + 1;
									gr.setColor(255, 0, 0);
									gr.fillRect(x - 10, y - 2 - Gfx.spriteHeight(en.sprite), fill, 4);
								}
							}
						}
					}
					else {
						flag = i;
						i = GameEngine.sprites.placeables.size();
					}
				}
				int z = 0;
				for (int j = 0; j < GameEngine.tileGrid.rows(); ++j) {
					for (int p = 0; p < GameEngine.tileGrid.columns(); ++p) {
						// Overlay codes: 16..31 map through TileGrid.tileIds to sprite 40. The
						// char literals '!' and '%' are 33 and 37, so 33..35 use frames 3..5 and
						// 37..39 frames 0..2 of sprite 41. 64, 68, 72, 76, 80 and 84 use single
						// frames.
						final byte t = GameEngine.tileGrid.tileAt(p, j);
						if (t >= 0) {
							int sprite = -1;
							if (t >= 16 && t < 32) {
								sprite = 40;
								offset = TileGrid.tileIds[t - 16];
							}
							if (t >= '!' && t < 36) {
								sprite = 41;
								offset = t - 33 + 3;
							}
							if (t >= '%' && t < 40) {
								sprite = 41;
								offset = t - 37;
							}
							if (t == 68 || t == 72) {
								sprite = 49;
								offset = 0;
							}
							if (t == 80 || t == 84) {
								sprite = 51;
								offset = 0;
							}
							if (t == 64) {
								sprite = 53;
								offset = 0;
							}
							if (t == 76) {
								sprite = 54;
								offset = 0;
							}
							Gfx.drawSprite(gr, p * GameEngine.tileSize - GameEngine.tileOffsetX * GameEngine.tileSize / 7680 + GameEngine.tileSize / 2, j * GameEngine.tileSize - GameEngine.tileOffsetY * GameEngine.tileSize / 7680 + GameEngine.tileSize / 2, sprite, offset, 3);
							// A run of 64 or 68 tiles gets sprite 55 at its first tile and sprite
							// 56 at the first tile after it. z holds the open run.
							if ((t == 64 || t == 68) && z == 0) {
								Gfx.drawSprite(gr, p * GameEngine.tileSize - GameEngine.tileOffsetX * GameEngine.tileSize / 7680 - 8, j * GameEngine.tileSize - GameEngine.tileOffsetY * GameEngine.tileSize / 7680 + 24, 55, 0, 20);
								z = 1;
							}
						}
						if (z != 0 && t != 64 && t != 68) {
							Gfx.drawSprite(gr, (p - 1) * GameEngine.tileSize - GameEngine.tileOffsetX * GameEngine.tileSize / 7680 + 16, j * GameEngine.tileSize - GameEngine.tileOffsetY * GameEngine.tileSize / 7680 + 24, 56, 0, 20);
							z = 0;
						}
					}
				}
				// Second pass, from the index where the first pass stopped, drawn over the tile
				// overlay.
				for (int j = flag; j < GameEngine.sprites.placeables.size(); ++j) {
					final Object o2 = GameEngine.sprites.placeables.elementAt(j);
					if (o2 instanceof Drawable) {
						final Drawable dw = (Drawable)o2;
						dw.draw(gr, GameEngine.tileOffsetX, GameEngine.tileOffsetY);
					}
					if (o2 instanceof Unit) {
						final Unit unit = (Unit)o2;
						int xo = GameEngine.cameraX;
						int yo = GameEngine.cameraY;
						boolean snapX = true;
						boolean snapY = true;
						int x = unit.x + unit.offsetX;
						int y = unit.y + unit.offsetY;
						// the moving selected unit is drawn without snapping to the pixel grid
						if (GameEngine.moveMode && GameEngine.selectedUnit != null && GameEngine.selectedUnit.groupId == unit.groupId) {
							if (unit.anchorX != unit.x) {
								snapX = false;
							}
							if (unit.anchorY != unit.y) {
								snapY = false;
							}
						}
						// Snapped axes round both camera and unit down to whole pixels, so the two
						// round the same way.
						if (snapX) {
							xo -= xo % (7680 / GameEngine.tileSize);
							x -= x % (7680 / GameEngine.tileSize);
						}
						if (snapY) {
							yo -= yo % (7680 / GameEngine.tileSize);
							y -= y % (7680 / GameEngine.tileSize);
						}
						final int drawx = x - xo;
						final int drawy = y - yo;
						// A mode-4 unit below type 10 draws sprite 164 above it one tile higher.
						// Its frame cycles every 200 of HG.NOW and holds at 0 while the panel is
						// open.
						if (unit.mode == 4 && unit.type < 10) {
							int sprite = (int)(HG.NOW / 200 % 3);
							if (GameEngine.panelOpen) {
								sprite = 0;
							}
							Gfx.drawSprite(gr, drawx * GameEngine.tileSize / 7680, (drawy - 7680) * GameEngine.tileSize / 7680, 164, sprite, 33);
							Gfx.drawSprite(gr, drawx * GameEngine.tileSize / 7680, drawy * GameEngine.tileSize / 7680, unit.spriteId, 0, 33);
						}
						else if (unit.type < 10) {
							Gfx.drawSprite(gr, drawx * GameEngine.tileSize / 7680, drawy * GameEngine.tileSize / 7680, unit.spriteId, unit.frame, 33);
							if (unit.rank > 0) {
								// Badge frames run 0, 1, 2, 1 as animTime advances, since 3 is
								// mapped back to 1.
								int sprite = GameEngine.animTime / 100 % 4;
								if (sprite == 3) {
									sprite = 1;
								}
								Gfx.drawSprite(gr, drawx * GameEngine.tileSize / 7680 + Gfx.spriteWidth(unit.spriteId) / 2, drawy * GameEngine.tileSize / 7680, 146 + unit.rank - 1, sprite, 40);
							}
							if (unit.bonusType > 0 && unit.bonusTime > 0) {
								int sprite = GameEngine.animTime / 100 % 4;
								if (sprite == 3) {
									sprite = 1;
								}
								final int bob = (MathUtil.cos(GameEngine.animTime / 4 % 512) << 2) / 65536;
								Gfx.drawSprite(gr, drawx * GameEngine.tileSize / 7680, drawy * GameEngine.tileSize / 7680 - Gfx.spriteHeight(unit.spriteId) - bob, 149 + unit.bonusType - 1, sprite, 33);
							}
							if (unit.marker != null) {
								final Marker marker = unit.marker;
								Gfx.drawSprite(gr, (marker.x - xo) * GameEngine.tileSize / 7680, (marker.y - yo) * GameEngine.tileSize / 7680, 162, marker.frame, 33);
							}
						}
						else {
							// Types 10, 11, 12 and 20, 21, 22 draw sprites 125..130. Types 12 and
							// 22 in modes above 4 also draw the unit lifted by 6912 or 4992 units.
							int sprite = 0;
							int lift = 0;
							switch (unit.type) {
								case 10: {
									sprite = 125;
									break;
								}
								case 11: {
									sprite = 126;
									break;
								}
								case 12: {
									sprite = 127;
									lift = 6912;
									break;
								}
								case 20: {
									sprite = 128;
									break;
								}
								case 21: {
									sprite = 129;
									break;
								}
								case 22: {
									sprite = 130;
									lift = 4992;
									break;
								}
							}
							Gfx.drawSprite(gr, drawx * GameEngine.tileSize / 7680, drawy * GameEngine.tileSize / 7680, sprite, 0, 33);
							if (unit.mode > 4 && (unit.type == 12 || unit.type == 22)) {
								Gfx.drawSprite(gr, drawx * GameEngine.tileSize / 7680, (drawy - lift) * GameEngine.tileSize / 7680, unit.spriteId, unit.frame, 3);
								if (unit.rank > 0) {
									int rankFrame = GameEngine.animTime / 100 % 4;
									if (rankFrame == 3) {
										rankFrame = 1;
									}
									Gfx.drawSprite(gr, drawx * GameEngine.tileSize / 7680 + 8, (drawy - lift) * GameEngine.tileSize / 7680 + 12, 146 + unit.rank - 1, rankFrame, 3);
								}
							}
							// Escort members are drawn with sprite 163 at their own world
							// positions.
							if (unit.escort != null) {
								final Escort esc = unit.escort;
								for (int k4 = 0; k4 < esc.members.size(); ++k4) {
									final EscortMember member = (EscortMember)esc.members.elementAt(k4);
									Gfx.drawSprite(gr, (member.x - xo) * GameEngine.tileSize / 7680, (member.y - yo) * GameEngine.tileSize / 7680, 163, member.frame, 33);
								}
							}
						}
					}
					if (o2 instanceof Projectile) {
						final Projectile shot = (Projectile)o2;
						final int xo = GameEngine.tileOffsetX;
						final int yo = GameEngine.tileOffsetY;
						Gfx.drawSprite(gr, (shot.x + shot.offsetX - xo) * GameEngine.tileSize / 7680, (shot.y + shot.offsetY - yo) * GameEngine.tileSize / 7680, shot.spriteId, shot.frame, 33);
					}
					if (o2 instanceof Pickup) {
						final Pickup pickup = (Pickup)o2;
						final int xo = GameEngine.tileOffsetX;
						final int yo = GameEngine.tileOffsetY;
						int spr = pickup.spriteId;
						int n = 0;
						// Collected pickups count frames up from timer 500 and expired ones count
						// down with the timer, both on sprite 161. The floating icon shows only
						// while neither flag is set.
						if (pickup.collected) {
							spr = 161;
							n = (500 - pickup.timer) / 100;
						}
						if (pickup.expired) {
							spr = 161;
							n = pickup.timer / 100;
						}
						Gfx.drawSprite(gr, (pickup.x + pickup.offsetX) * GameEngine.tileSize / 7680 - xo * GameEngine.tileSize / 7680, (pickup.y + pickup.offsetY) * GameEngine.tileSize / 7680 - yo * GameEngine.tileSize / 7680, spr, n, 33);
						if (!pickup.collected && !pickup.expired) {
							int sprite = GameEngine.animTime / 100 % 4;
							if (sprite == 3) {
								sprite = 1;
							}
							final int bob = (MathUtil.cos(GameEngine.animTime / 4 % 512) << 2) / 65536;
							Gfx.drawSprite(gr, (pickup.x + pickup.offsetX) * GameEngine.tileSize / 7680 - xo * GameEngine.tileSize / 7680, (pickup.y + pickup.offsetY) * GameEngine.tileSize / 7680 - yo * GameEngine.tileSize / 7680 - Gfx.spriteHeight(spr) - bob, 149 + pickup.kind - 1, sprite, 33);
						}
					}
					if (o2 instanceof Effect) {
						((Effect)o2).paint(gr, GameEngine.tileOffsetX, GameEngine.tileOffsetY);
					}
					// Sparks draw raised by their height z above the ground point.
					if (o2 instanceof Track) {
						final Track track = (Track)o2;
						final int xo = GameEngine.tileOffsetX;
						final int yo = GameEngine.tileOffsetY;
						for (int k4 = 0; k4 < track.points.size(); ++k4) {
							final Spark spark = (Spark)track.points.elementAt(k4);
							Gfx.drawSprite(gr, (spark.x - xo) * GameEngine.tileSize / 7680, (spark.y - spark.z - yo) * GameEngine.tileSize / 7680, 160, spark.frame, 33);
						}
					}
				}
				if (GameEngine.buildMode || GameEngine.moveMode) {
					gr.setColor(0, 0, 0);
					int px = GameEngine.viewX;
					int py = GameEngine.viewY;
					int sze;
					// cursor frame slides towards the (last) selected unit
					if (GameEngine.selectedUnit != null) {
						sze = GameEngine.selectedTimer / 25;
						px = (GameEngine.viewX + (GameEngine.selectedUnit.x - GameEngine.cameraX) * sze) / (sze + 1);
						py = (GameEngine.viewY + (GameEngine.selectedUnit.y - GameEngine.selectedUnit.heightOffset() - GameEngine.cameraY) * sze) / (sze + 1);
					}
					else if (GameEngine.lastSelected != null) {
						sze = GameEngine.selectedTimer / 25;
						px = (GameEngine.viewX + (GameEngine.lastSelected.x - GameEngine.cameraX) * (sze / 2)) / (sze / 2 + 1);
						py = (GameEngine.viewY + (GameEngine.lastSelected.y - GameEngine.lastSelected.heightOffset() - GameEngine.cameraY) * (sze / 2)) / (sze / 2 + 1);
					}
					else {
						sze = 0;
					}
					if (GameEngine.buildMode || GameEngine.moveMode) {
						// Four corner pieces of sprite 139 spread further apart as sze grows,
						// opening the frame around the unit.
						Gfx.drawSprite(gr, px * GameEngine.tileSize / 7680 - (sze + 2 << 2) / 2, py * GameEngine.tileSize / 7680 - (sze + 2 << 2) / 2, 139, 0, 3);
						Gfx.drawSprite(gr, px * GameEngine.tileSize / 7680 - (sze + 2 << 2) / 2 + (4 + (sze << 1) << 2) / 2, py * GameEngine.tileSize / 7680 - (sze + 2 << 2) / 2, 139, 1, 3);
						Gfx.drawSprite(gr, px * GameEngine.tileSize / 7680 - (sze + 2 << 2) / 2, py * GameEngine.tileSize / 7680 - (sze + 2 << 2) / 2 + (4 + (sze << 1) << 2) / 2, 139, 2, 3);
						Gfx.drawSprite(gr, px * GameEngine.tileSize / 7680 - (sze + 2 << 2) / 2 + (4 + (sze << 1) << 2) / 2, py * GameEngine.tileSize / 7680 - (sze + 2 << 2) / 2 + (4 + (sze << 1) << 2) / 2, 139, 3, 3);
					}
					if ((GameEngine.selectedUnit != null || GameEngine.lastSelected != null) && !GameEngine.moveMode) {
						// pips = hoverTimer / 25 runs 0..10. The highlight appears only above 4,
						// and also sets the offset passed to paintTargets.
						final int pips = GameEngine.hoverTimer / 25;
						if (pips > 4) {
							if (GameEngine.selectedUnit != null) {
								px = GameEngine.selectedUnit.x - GameEngine.cameraX;
								py = GameEngine.selectedUnit.y - GameEngine.selectedUnit.heightOffset() - GameEngine.cameraY;
							}
							else if (GameEngine.lastSelected != null) {
								px = GameEngine.lastSelected.x - GameEngine.cameraX;
								py = GameEngine.lastSelected.y - GameEngine.lastSelected.heightOffset() - GameEngine.cameraY;
							}
							GameEngine.panelOffset = pips << 2;
							Gfx.drawSprite(gr, px * GameEngine.tileSize / 7680 - (pips - 3 << 2) / 2, py * GameEngine.tileSize / 7680 - (pips - 3 << 2) / 2, 140, 0, 3);
							Gfx.drawSprite(gr, px * GameEngine.tileSize / 7680 - (pips - 3 << 2) / 2 + (-6 + (pips << 1) << 2) / 2, py * GameEngine.tileSize / 7680 - (pips - 3 << 2) / 2, 140, 1, 3);
							Gfx.drawSprite(gr, px * GameEngine.tileSize / 7680 - (pips - 3 << 2) / 2, py * GameEngine.tileSize / 7680 - (pips - 3 << 2) / 2 + (-6 + (pips << 1) << 2) / 2, 140, 3, 3);
							Gfx.drawSprite(gr, px * GameEngine.tileSize / 7680 - (pips - 3 << 2) / 2 + (-6 + (pips << 1) << 2) / 2, py * GameEngine.tileSize / 7680 - (pips - 3 << 2) / 2 + (-6 + (pips << 1) << 2) / 2, 140, 2, 3);
						}
						else {
							GameEngine.panelOffset = 0;
						}
					}
					if (GameEngine.moveMode) {
						// In move mode the offset slides 8 per frame toward -20 while the cursor
						// is in the bottom tile of the view, and 20 per frame toward 40 otherwise.
						if (GameEngine.viewY > (GameEngine.halfViewH << 1) - 7680) {
							GameEngine.panelOffset -= 8;
							if (GameEngine.panelOffset < -20) {
								GameEngine.panelOffset = -20;
							}
						}
						else {
							GameEngine.panelOffset += 20;
							if (GameEngine.panelOffset >= 40) {
								GameEngine.panelOffset = 40;
							}
						}
					}
					if (GameEngine.selectedUnit != null || GameEngine.lastSelected != null) {
						CommandPanel.paintTargets(gr, GameEngine.panelOffset, GameEngine.towers);
					}
				}
				CommandPanel.paintBars(gr, GameEngine.scrollTimer, GameEngine.shakeTimer);
				// bannerTime counts down from bannerSpan. n climbs from 0 in the last quarter and
				// falls to 0 in the first, so the banner flies in, pauses, then flies out. The
				// vertical drift starts half a screen low and rises to 0 by the end.
				if (GameEngine.bannerTime > 0 && GameEngine.bannerSprite != null) {
					// banner flies in, hovers and flies out again
					int n = 0;
					final int dirX = MathUtil.cos(GameEngine.bannerTime / 2 % 720);
					final int dirY = -MathUtil.sin(GameEngine.bannerTime / 2 % 720);
					final int pulse = MathUtil.cos((GameEngine.bannerTime << 1) % 720);
					if (GameEngine.bannerTime < GameEngine.bannerSpan / 4) {
						n = GameEngine.bannerSpan / 4 - GameEngine.bannerTime;
					}
					if (GameEngine.bannerTime > GameEngine.bannerSpan * 3 / 4) {
						n = GameEngine.bannerTime - GameEngine.bannerSpan * 3 / 4;
					}
					int driftx = dirX * n / 65536;
					int drifty = dirY * n / 65536;
					driftx = driftx * Gfx.screenWidth / 2 / (GameEngine.bannerSpan / 4);
					drifty = drifty * Gfx.screenHeight / 2 / (GameEngine.bannerSpan / 4);
					final int ampli = pulse * Gfx.screenWidth / 20 / 65536;
					final int grow = ampli + Gfx.screenWidth / 20;
					drifty += GameEngine.bannerTime * Gfx.screenHeight / 2 / GameEngine.bannerSpan;
					Gfx.drawFrame(gr, Gfx.screenWidth / 2 + driftx - GameEngine.bannerSprite.width / 2 - grow / 2, Gfx.screenHeight / 4 + drifty - GameEngine.bannerSprite.height / 2 - grow / 2, GameEngine.bannerSprite.width + grow, GameEngine.bannerSprite.height + grow, 141, 60, -2);
					GameEngine.bannerSprite.paint(gr, Gfx.screenWidth / 2 + driftx, Gfx.screenHeight / 4 + drifty, 3);
					Gfx.paintOverlay(gr);
				}
				if (GameEngine.panelOpen) {
					ArmyPanel.paint(gr);
					if (ArmyPanel.state == 0) {
						CommandPanel.paintLabel(gr, 1, 0);
						CommandPanel.paintButton(gr, 0, 0);
					}
				}
				else {
					if (GameEngine.buildMode) {
						// The wave button id is 100 plus the count of waves still to release.
						if (GameEngine.waves.remaining() > 0) {
							CommandPanel.paintButton(gr, GameEngine.waves.remaining() + 100, 0);
						}
						CommandPanel.paintLabel(gr, 2, 0);
					}
					if (GameEngine.moveMode) {
						if (GameEngine.selectedUnit.canCapture(GameEngine.skillLevel)) {
							CommandPanel.paintButton(gr, 4, 0);
						}
						CommandPanel.paintLabel(gr, 2, 0);
					}
				}
				break;
			}
			// Overlay and a fixed text box, drawn before the save pass in update blocks.
			case 2: {
				Gfx.paintOverlay(gr);
				final int w = Gfx.screenWidth >> 2;
				final int dx = (Gfx.screenWidth - w) / 2;
				final int dy = (Gfx.screenHeight << 1) / 3 - 5 - 50;
				gr.setColor(0);
				gr.fillRect(dx - 6, dy - 6, w + 12, 17 + Gfx.fontHeight(2));
				gr.setClip(dx - 5, dy - 5, w + 10, 15 + Gfx.fontHeight(2));
				gr.setColor(Gfx.color(25));
				gr.fillRect(dx - 5, dy - 5, w + 10, 15 + Gfx.fontHeight(2));
				Gfx.drawText(gr, Gfx.screenWidth / 2, dy + 5 + 5, "\u8bf7\u7a0d\u540e", 2, 17, 0, 0, 0);
				break;
			}
		}
	}
	
	/**
	 * Returns 80 for index 0 and 0 for any other index.
	 */
	public static int getLevelCost(final int index) {
		int cost = 0;
		switch (index) {
			case 0: {
				cost = 80;
				break;
			}
		}
		return cost;
    }
	
	public static void paintTransition(final Graphics gr, final int type, final int a, final int b, final int d) {
		switch (type) {
			case 0: {
				gr.setColor(0);
				if (a == b) {
					gr.fillRect(0, 0, Gfx.screenWidth, Gfx.screenHeight);
				}
				else {
					final int w = Gfx.screenWidth / 2;
					final int h = Gfx.screenHeight / 2;
					// a/b is the progress, with b positive; c is worked in long, as its product
					// passes an int. The wobble c scales with b - a, so it vanishes at a == b. Borders
					// reach half the screen at a == b; a 500 of b 1000 gives a quarter.
					final int c = (int) (0 - ((long) MathUtil.cos((a << 2) % 720) * w << 1) * (b - a) / ((long) b << 16));
					final int x = w * a / b;
					final int y = h * a / b;
					gr.fillRect(0, 0, Gfx.screenWidth, y);
					gr.fillRect(0, Gfx.screenHeight - y, Gfx.screenWidth, y);
					gr.fillRect(0, 0, x + c, Gfx.screenHeight);
					gr.fillRect(Gfx.screenWidth - x + c, 0, x - c, Gfx.screenHeight);
					Gfx.drawSprite(gr, x + c, y, 35, 0, 20);
					Gfx.drawSprite(gr, Gfx.screenWidth - x + c, y, 35, 1, 24);
					Gfx.drawSprite(gr, x + c, Gfx.screenHeight - y, 35, 3, 36);
					Gfx.drawSprite(gr, Gfx.screenWidth - x + c, Gfx.screenHeight - y, 35, 2, 40);
				}
				// d of -1 or 1 slides paintFrame in from three screen widths to the right as a
				// approaches b, with first argument 100 for -1 and 0 for 1.
				if (d == -1) {
					paintFrame(gr, 100, Gfx.screenWidth * 3 - a * Gfx.screenWidth * 3 / b, 0);
				}
				if (d == 1) {
					paintFrame(gr, 0, Gfx.screenWidth * 3 - a * Gfx.screenWidth * 3 / b, 0);
					break;
				}
				break;
			}
		}
	}
	
	/**
	 * Wraps the help text to the screen width and draws the lines from the last upward. Example: 3
	 * lines, font height 12 and screen height 320 put them at 272, 284 and 296.
	 */
	public static void paintHelp(final Graphics gr) {
		Gfx.fillScreen(gr, 0);
		final String s = Text.get(169) + "\n" + Text.get(170) + ' ' + Text.get(71);
		final String[] ls = Text.wrap(s, Gfx.font(1), Gfx.screenWidth - 10);
		final int n = Gfx.fontHeight(1);
		int y = Gfx.screenHeight - (ls.length - 1) * n;
		paintScroll(gr, 100, 0, n * (ls.length - 1), 1);
		for (int i = ls.length; --i >= 0; y -= n) {
			Gfx.drawText(gr, Gfx.screenWidth / 2, y, ls[i], 1, 3, 2, 0xFFFFFF, 0x330000);
		}
	}
	
	/**
	 * Draws the scroll art with paintScroll, then text 153 near the bottom, shifted right by b.
	 */
	private static void paintFrame(final Graphics gr, final int a, final int b, final int type) {
		final int h = Gfx.fontHeight(1);
		paintScroll(gr, a, b, h, 3);
		final String s = Text.get(153);
		Gfx.drawText(gr, Gfx.screenWidth / 2 + b, Gfx.screenHeight - h - 2, s, 1, 17, 2, 0xFFFFFF, 0x330000);
	}
	
	private static void paintScroll(final Graphics gr, final int i1, final int x, final int i2, final int f) {
		// i1 is how far in percent the scroll is rolled up. Example: 100 gives h 0 and 0 gives the
		// full height left after the caps and i2. x shifts the art right and up.
		final int h = (Gfx.screenHeight - 44 - i2 - 2 - Gfx.spriteHeight(7)) * (100 - i1) / 100;
		Gfx.drawSprite(gr, Gfx.screenWidth + x, -x, 5, 0, 24);
		gr.clipRect(0, 0, Gfx.screenWidth, h + 44);
		for (int y = 0; y < h; y += Gfx.spriteHeight(6)) {
			Gfx.drawSprite(gr, Gfx.screenWidth - 72 + x, y + 44 - x, 6, 0, 20);
		}
		gr.setClip(0, 0, Gfx.screenWidth, Gfx.screenHeight);
		Gfx.drawSprite(gr, Gfx.screenWidth - 72 + x, h + 44 - x, 7, MathUtil.random(f), 20);
	}
	
	/**
	 * type 0 draws the splash with a loading bar two thirds of the screen wide. Example:
	 * screenWidth 240 gives w 160, and progress 50 fills 80. Other types not 1 or 3 draw a closed
	 * transition and the scroll at progress.
	 */
	public static void paintProgress(final Graphics gr, final int type, final int progress) {
		final int w = Gfx.screenWidth * 2 / 3;
		final int x = (Gfx.screenWidth - w) / 2;
		final int cut = w * progress / 100;
		switch (type) {
			case 0: {
				final Image img = HG.getSplash();
				Gfx.fillScreen(gr, 0xFFFFFF);
				final int by = (Gfx.screenHeight + img.getHeight()) / 2 + 10;
				gr.setColor(0x6989AF);
				gr.drawRect(x - 2, by - 2, w + 3, 8);
				gr.fillRect(x, by, cut, 5);
				// If looking up or drawing the caption throws, the caption is skipped and the bar
				// stays.
				try {
					final String s = Text.get(153);
					Gfx.drawText(gr, Gfx.screenWidth / 2, by + 5 + 5, s, 1, 17, 0, 0x6989AF, 0x6989AF);
					break;
				}
				catch (Exception ex) {}
				break;
			}
			case 1: {
				break;
			}
			case 3: {
				break;
			}
			default: {
				Gfx.fillScreen(gr, 0x3C0030);
				paintTransition(gr, 0, 1000, 1000, 0);
				paintFrame(gr, progress, 0, 0);
				break;
			}
		}
	}
}
