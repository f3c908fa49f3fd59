package app.sudoku.ui;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import z.playw.sudoku.GameMIDlet;

public final class SudokuCanvas extends ScreenHost {

	public static StringBuffer requestLog = new StringBuffer();
	
	public static StringBuffer replyLog = new StringBuffer();
	
	public boolean running = false;
	
	public GameMIDlet midlet;
	
	public static long tickAccumulator;

	public long lastFrameTime = 0;	
	public static T9Input textInput = new T9Input("0^1^ABC2^DEF3^GHI4^JKL5^MNO6^PQRS7^TUV8^WXYZ9");	
	
	public int menuX = 13;
	
	public String[] menuItems = new String[0];
	
	public int menuIndex = 0;
	
	public int levelIndex = 0;
	
	public int scrollOffset = 0;
	
	public boolean resumeGame = false;
	
	public int state = 0;
	
	public boolean editingText = false;
	
	public short[][] wrappedLines;
	
	public int visibleLines = 0;
	
	public static final char[] unlockPath = {'1','4','7','8','9','6','3','2'};
	
	public static final char[] altUnlockPath = {'1','2','3','6','9','8','7','4'};
	
	public int unlockProgress = 0;
	
	public int altUnlockProgress = 0;
	
	public static final int[][] arrowRects = 
		{
			{13,2,9,13},
			{21,2,9,13},
			{0,8,13,9},
			{0,0,13,9}
		};
	
	public int musicId = 0;
	
	public BitmapFont font;
	
	public String[] strings;
	
	public Image background;
	
	public Image arrowImage;
	
	public Image iconImage;
	
	public int firstFreeLevel = 0;
	
	private boolean showRequestLog = true;
	
	public long musicStartTime = 0;
	
	public int scrollY = 0;
	
	public int listHeight = 0;
	
	public boolean scrollable = false;
	
	public int cursorBlink = 0;
	
	public int nameCursor = 0;
	
	public int animOffset = 0;
	
	public int playerRank = 0;
	
	public byte recordsPerPage = 0;
	
	public String[] recordDates = {""};

	public String[] recordNames = {""};

	public int[] recordScores = {0};
	
	public long[] recordTimes;
	
	public int[] recordBonuses;

	public int scrollMax = 0;	

	public int scrollbarHeight = 0;

	public int scrollbarStep = 0;
	
	public SudokuCanvas(GameMIDlet newMidlet) {
		midlet = newMidlet;
	}

	public final void setState(int newState) {
		menuIndex = 0;
		levelIndex = 0;
		animOffset = 0;
		scrollOffset = 0;
		resumeGame = false;
		visibleLines = 0;
		state = newState;				
		musicStartTime = System.currentTimeMillis();
		
		if (state == 15) {
			if (midlet.playerName.equals("")) {
				midlet.playerName = fetchPlayerName();
			}
			
			boolean error = false;
			
			if (midlet.playerName == null) {
				midlet.playerName = "";				
				error = true;				
			}
			
			midlet.persist();
			
			if (error) {
				state = 0;
			} else  if (!midlet.playerName.equals("")) {
				submitStats();
			} else {
				int result = Dialog.show(midlet.messages[1], font, 0xC69A3E, 1, iconImage, null);
				
				if (result == 1) {
					state = 12;
					nameCursor = 0;
					editingText = true;
					textInput.setAllowEdit(true);
					textInput.buffer.append(midlet.playerName);						
				} else {
					state = 0;						
				}	
			}			
		} 
		
		menuItems = menuItemsFor(state);
	}	
	
	public final void loadAssets() {
		try {
			SplashScreen splash = new SplashScreen(this,
					8,
					184, 
					midlet.splashImages[0], 
					midlet.font
			);			
			splash.show();
			
			long start = System.currentTimeMillis();
				
			splash.image = AssetManager.instance().loadImage("menubg.png");
				
			AssetManager.instance().preload(new String[] {
				"menubg.png",
				"iconos.png",
				"bArrow.png"
			});
				
			TextResources.load("menuTexts.data");
			strings = TextResources.lines;
			GameMIDlet.applyStrings(strings);
			
			font = midlet.font;
			
			background = splash.image;
			
			AssetManager.instance().release("menubg.png");
			arrowImage = AssetManager.instance().loadImage("bArrow.png");
			AssetManager.instance().release("bArrow.png");
			iconImage = AssetManager.instance().loadImage("iconos.png");
			AssetManager.instance().release("iconos.png");						
			musicId = MusicPlayer.getInstance().load("menu.mid");						
			// keep the splash visible for at least 2.5 seconds
			while ((System.currentTimeMillis() - start) < 2500l) {				
				;
			}			
			
			splash.hide();
			
			System.gc();			
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public final void releaseAssets() {
		strings = null;
		font = null;
		background = null;
		arrowImage = null;
		MusicPlayer.getInstance().release();
		System.gc();
	}
	
	private int findNextLevel() {
		int i = 0;
		
		while (i < midlet.levels.length && midlet.levels[i][1] != 2) {			
			++i;
		}
				
		if (i >= midlet.levels.length) {
			i = 0;	
			
			while (i < midlet.levels.length && midlet.levels[i][1] != 0) {			
				++i;
			}
			
			if (i >= midlet.levels.length) {
				i = 0;
			}	
		}
		
		return i;
	}
	
	private void processKeys() {
		while (textInput.active) {
			char key = textInput.nextChar();
			
			if (textInput.mode == 0) {
				if (state != 16 && key == '0' && midlet.logScreenOn) {
					state = 16;
					
					wrappedLines = font.wrap(requestLog.toString().toCharArray(), 136);
					visibleLines = 97 / (font.ascent + font.descent);
					return;
				} 
				
				switch (state)
				{
				case 0:
				case 2:
				case 5:
				case 13:
					// key sequences that toggle the hidden options
					if (key == unlockPath[unlockProgress]) {
						++unlockProgress;
						
						if (unlockProgress >= unlockPath.length) {
							midlet.logScreenOn = !midlet.logScreenOn;
							unlockProgress = 0;
						}
					} else {
						unlockProgress = 0;
					}
					
					if (key == altUnlockPath[altUnlockProgress]) {
						++altUnlockProgress;
						
						if (altUnlockProgress >= altUnlockPath.length) {
							midlet.traceOn = !midlet.traceOn;
							altUnlockProgress = 0;
						}
					} else {
						altUnlockProgress = 0;
					}
					
					switch (key)						
					{
					case '\0':
					case '\u0002':
					case '5': // select
						if (state == 5) {
							if (menuItems[menuIndex].equals(strings[29])) {
								state = 7;									
								wrappedLines = font.wrap(strings[32].toCharArray(), 146);
								visibleLines = 97 / (font.ascent + font.descent);
								scrollOffset = 0;
							} else if (menuItems[menuIndex].equals(strings[30])) {
								state = 6;									
								wrappedLines = font.wrap(strings[31].toCharArray(), 146);
								visibleLines = 97 / (font.ascent + font.descent);
								scrollOffset = 0;								
							}
						} else if (state == 13) {
							if (menuItems[menuIndex].equals(strings[42])) {
								countStats();
								state = 10;
							} else if (menuItems[menuIndex].equals(strings[41])) {
								fetchRecords();
							} else if (menuItems[menuIndex].equals(strings[44])) {										
								submitStats();
							}
						} else if (state == 2) {
							if (menuItems[menuIndex].equals(strings[16])) {
								menuIndex = GameMIDlet.helpPage;
								scrollOffset = 0; 
								visibleLines = (174 - (((204 - font.ascent) >> 1) - 30 + font.ascent + 15)) / (font.ascent + font.descent);
								state = 3;
								animOffset = 0;
								menuItems = menuItemsFor(3);
								wrappedLines = font.wrap(strings[25 + menuIndex].toCharArray(),146);								
							} else if (menuItems[menuIndex].equals(strings[15])) {
								GameMIDlet.sfxOn = !GameMIDlet.sfxOn;
								midlet.persist();								
								Dialog.show(strings[40], font, 0xC69A3E, 0, iconImage, null);									
							} else if (menuItems[menuIndex].equals(strings[17])) {
								GameMIDlet.musicOn = !GameMIDlet.musicOn;
								
								if (GameMIDlet.musicOn) {
									MusicPlayer.getInstance().play(musicId);
								} else  {
									MusicPlayer.getInstance().stop(musicId);
								}
								
								midlet.persist();							
							} else if (menuItems[menuIndex].equals(strings[20])) {
								state = 9;
								
								wrappedLines = font.wrap(
										(strings[34] 
										+ "\n\n V. " + GameMIDlet.versionName + "\n"
										+ strings[35]).toCharArray(),
										136);
								
								visibleLines = 97 / (font.ascent + font.descent);
								
								scrollOffset = 0;
							} else if (menuItems[menuIndex].equals(strings[22])) {
								menuIndex = 0;
								state = 5;
								menuItems = menuItemsFor(5);								
							}
						} else if (state == 0) {
							if (menuItems[menuIndex].equals(strings[0])) {
								firstFreeLevel = findNextLevel();
								levelIndex = firstFreeLevel;
								animOffset = 0;
								state = 1;
							} else if (menuItems[menuIndex].equals(strings[1])) {
								midlet.exitCode = 2;
								resumeGame = true;									
								running = false;
							} else if (menuItems[menuIndex].equals(strings[2])) {
								menuIndex = 0;
								state = 2;
								menuItems = menuItemsFor(2);
							} else if (menuItems[menuIndex].equals(strings[3])) {
								midlet.persist();
								running = false;
								midlet.keepRunning = false;
							} else if (menuItems[menuIndex].equals(strings[21])) {
								menuIndex = 0;
								
								if (midlet.playerName.equals("")) {
									int response = Dialog.show(midlet.messages[2], font, 0xC69A3E, 1, iconImage, null);

									if (response == 1) {
										midlet.playerName = fetchPlayerName();
										
										boolean error = false;
										
										if (midlet.playerName == null) {
											midlet.playerName = "";									
											error = true;
										}
										
										midlet.persist();
																				
										if (!error) {
											if (midlet.playerName.equals("")) {
												int result = Dialog.show(midlet.messages[1], font, 0xC69A3E, 1, iconImage, null);
												
												if (result == 1) {													
													state = 12;
													nameCursor = 0;
													editingText = true;
													textInput.setAllowEdit(true);
													textInput.buffer.append(midlet.playerName);												
												}
											} else if (midlet.pointsAvailable > midlet.pointsSubmitted) {
												final int result = Dialog.show(midlet.messages[3], font, 0xC69A3E, 1, iconImage, null);
												
												if (result == 1) {
													submitStats();													
												} else {
													state = 13;
													menuItems = menuItemsFor(state);
												}
											}
										}
									} 
								} else if (midlet.pointsAvailable > midlet.pointsSubmitted) {
									final int result = Dialog.show(midlet.messages[3], font, 0xC69A3E, 1, iconImage, null);
									
									if (result == 1) {
										submitStats();	
									} else {
										state = 13;
										menuItems = menuItemsFor(state);
									}
								} else {
									state = 13;
									menuItems = menuItemsFor(state);	
								}
							}
						}
						break;
					case '\u0001': // back
						menuIndex = 0;
						
						if (state == 2) {
							state = 0;
						} else if (state == 5) {
							state = 2;
						} else if (state == 13) {
							state = 0;
						}
						
						menuItems = menuItemsFor(state);
						break;
					case '\u0005':
					case '2': // up
						--menuIndex;
						
						if (menuIndex < 0) {
							menuIndex = menuItems.length - 1;
						}
						break;	
					case '\u0006':
					case '8': // down
						++menuIndex;
						
						if (menuIndex >= menuItems.length) {
							menuIndex = 0;
						}
						break;	
					}
					break;
				case 1:
				case 10:
					switch (key)						
					{
					case '\0':
					case '\u0002':
					case '5': // select
						if (state != 10) {
							if (GameMIDlet.hasRecordStore("sudoku")) {	
								if (midlet.levels[levelIndex][1] == 2) {																
									if (Dialog.show(strings[33], font, 0xC69A3E, 1, iconImage, null) == 1) {
										midlet.exitCode = 2;
										running = false;
										resumeGame = true;
									} 
								} else {
									int result = Dialog.show(strings[27] 
											+ " " + (firstFreeLevel + 1) + ")"
											+ " " + strings[28]
									, font, 0xC69A3E, 1, iconImage, null);
									
									if (result == 1) {
										midlet.exitCode = 2;
										running = false;
										resumeGame = false;
										++midlet.gamesStarted;
										midlet.saveProgress();
									}  
								}
							} else {
								++midlet.gamesStarted;
								midlet.saveProgress();
								midlet.exitCode = 2;
								running = false;
							}
						}
						break;
					case '\u0001': // back
						menuIndex = 0;
						
						if (state == 1) {
							state = 0;
						} else {
							state = 13;
						}
						break;
					case '\u0003':
					case '4': // left
						if (--levelIndex < 0) {
							levelIndex = midlet.levels.length - 1;
						}
						break;						
					case '\u0004':
					case '6': // right
						if (++levelIndex >= midlet.levels.length) {
							levelIndex = 0;
						}
						break;
					}
					break;
				case 3:
					switch (key)					
					{
					case '\0':
					case '\u0002':
					case '5': // select
						GameMIDlet.helpPage = menuIndex;
						midlet.persist();
						menuIndex = 0;
						state = 2;
						menuItems = menuItemsFor(2);
						break;
					case '\u0001': // back
						state = 2;
						menuItems = menuItemsFor(state);
						break;
					case '\u0003': // left
						--menuIndex;
						
						if (menuIndex < 0) {
							menuIndex = menuItems.length - 1;
						}
						
						scrollOffset = 0;
						
						if (state == 3) {
							wrappedLines = font.wrap(strings[25 + menuIndex].toCharArray(),146);
						}										
						break;
					case '\u0004': // right
						++menuIndex;
						
						if (menuIndex >= menuItems.length) {
							menuIndex = 0;
						}
						
						scrollOffset = 0;
						
						if (state == 3) {
							wrappedLines = font.wrap(strings[25 + menuIndex].toCharArray(),146);
						}										
						break;
					case '\u0005':
					case '2': // up
						--scrollOffset;
						
						if (scrollOffset < 0) {
							scrollOffset = 0;
						}
						break;
					case '\u0006':
					case '8': // down
						++scrollOffset;
						
						if ((scrollOffset + visibleLines) > (wrappedLines.length + 1)) {
							scrollOffset = (wrappedLines.length + 1) - visibleLines;
						}
						
						if (scrollOffset < 0) {
							scrollOffset = 0;
						}
						break;						
					}
					break;
				case 6:
				case 7:
				case 9:
				case 16:
					switch (key)						
					{
					case '\u0001': // back
						menuIndex = 0;
						
						if (state == 16) {
							state = 0;
							menuItems = menuItemsFor(state);
						} else if (state == 9) {
							state = 2;
						} else {
							state = 5;
						}
						break;
					case '\u0005':
					case '2': // up
						--scrollOffset;
						
						if (scrollOffset < 0) {
							scrollOffset = 0;
						}
						break;
					case '\u0006':
					case '8': // down
						++scrollOffset;
						
						if ((scrollOffset + visibleLines) > (wrappedLines.length + 1)) {
							scrollOffset = (wrappedLines.length + 1) - visibleLines;
						}
						
						if (scrollOffset < 0) {
							scrollOffset = 0;
						}
						break;
					case '0':
						if (state == 16) {
							showRequestLog = !showRequestLog;
							wrappedLines = font.wrap((showRequestLog) ? requestLog.toString().toCharArray() : replyLog.toString().toCharArray(),136);																		
							visibleLines = 97 / (font.ascent + font.descent);
						}
						break;
					}
					break;
				case 12: // name entry
					switch (key)
					{
					case '\0':
					case '\u0002':
					case '5': // select
						if (nameCursor == 0) {
							if (!editingText) {
								editingText = true;
								textInput.setAllowEdit(true);
								textInput.buffer.append(typedName);
								break;
							} 
							
							editingText = false;
							textInput.setAllowEdit(false);
							typedName = textInput.buffer.toString();
							nameCursor = 1;
							break;
						}
						
						if ((typedName != null) && (typedName.length() >= 3)) {
							registerName();
						} else {
							Dialog.show(midlet.messages[15], font, 0xC69A3E, 0, iconImage, null);
						}
						break;
					case '\u0001':
					case '\t': // back / delete
						if (editingText) {
							if (textInput.buffer.length() > 0) {
								textInput.buffer.deleteCharAt(textInput.buffer.length() - 1);
							}
						} else if (key == '\u0001') {
							state = 0;
							menuItems = menuItemsFor(state);
							typedName = "";
						}
						break;
					case '\u0005':
					case '2': // up
						--nameCursor;
						if (nameCursor < 0) {
							nameCursor = 1;
						}
						
						if (editingText) {
							editingText = false;
							textInput.setAllowEdit(false);
							typedName = textInput.buffer.toString();
						}
						break;
					case '\u0006':
					case '8': // down
						++nameCursor;
						if (nameCursor > 1) {
							nameCursor = 0;
						}
						
						if (editingText) {
							editingText = false;
							textInput.setAllowEdit(false);
							typedName = textInput.buffer.toString();
						}
						break;
					}
					break;						
				case 15: // ranking
					switch (key)
					{
					case '\u0001': // back
						menuIndex = 0;
						state = 13;
						menuItems = menuItemsFor(state);
						break;
					case '\u0005':
					case '2': // up
						if (scrollable) {
							scrollY -= 4;										
							if (scrollY < 0) {
								scrollY = 0;
							}
						}
						break;
					case '\u0006':
					case '8': // down
						if (scrollable) {
							scrollY += 4;										
							if (scrollY >= (listHeight - 122)) {
								scrollY = listHeight - 122;
							}
						}
						break;
					}
					break;
				}
			}
		}
	}
	
	private void countStats() {
		midlet.sumTotals();
		
		midlet.solvedCount = 0;
		midlet.pointsAvailable = 0;
		
		int i = 0;
		
		while (i < midlet.levels.length) {
			if (midlet.levels[i][2] > 0 || midlet.levels[i][3] > 0) {
				++midlet.solvedCount;
				midlet.pointsAvailable += midlet.levels[i][3];
			}
			++i;
		}
	}
	
	private String[] menuItemsFor(int screen) {
		String[] i = null;

		if (screen == 3) {
			i = new String[] {strings[23], strings[24]};
		} else if (screen == 0) {					
				if (GameMIDlet.hasRecordStore("sudoku")) {
					if (ServerRequest.online) {
						i = new String[] {strings[0], strings[1], strings[2], strings[21], strings[3]};
					}
					else {
						i = new String[] {strings[0], strings[1], strings[2], strings[3]};
					}
				} else {					
					if (ServerRequest.online) {
						i = new String[] {strings[0], strings[2], strings[21], strings[3]};
					} else {
						i = new String[] {strings[0], strings[2], strings[3]};
					}
				}
			} else if (screen == 5) {
			i = new String[] {strings[29], strings[30]};
		} else if (screen == 13) {
			if (midlet.pointsAvailable == midlet.pointsSubmitted) {
				i = new String[] {strings[41], strings[42]};
			} else {
				i = new String[] {strings[41], strings[42], strings[44]};
			}
		} else if (screen == 2) {
			i = new String[] {strings[15], strings[16], strings[17], strings[20], strings[22]};
		}												
		
		return i;
	}
	
	private void replayMusic() {
		// restart the menu music every 65 seconds
		if ((System.currentTimeMillis() - musicStartTime) > 65000l) {
			MusicPlayer.getInstance().play(musicId);		
			
			musicStartTime = System.currentTimeMillis();
		}
	}

	private void tick() {
		if (GameMIDlet.musicOn) {
			replayMusic();
		}
		
		if (state == 3 || state == 1 || state == 10) {
			animOffset += 100;
			if (animOffset >> 10 > 3) {
				animOffset = 0;
			} 
		}	
		
		if (state == 12) {
			cursorBlink += 100;
		}
	}
	
	public final void runLoop()
	{
		running = true;
		
		if (GameMIDlet.musicOn) {
			MusicPlayer.getInstance().play(musicId);
		}
		
		while (running) {			
			long time = System.currentTimeMillis() - lastFrameTime;			
			
			// drop lag beyond three ticks
			if ((time - tickAccumulator) > ((1000 / 20 ) * 3)) {
				lastFrameTime += ((time - tickAccumulator) - ((1000 / 20 ) * 3));
				
				time -= ((time - tickAccumulator) - ((1000 / 20 ) * 3));				
			}

			processKeys();
			
			while (tickAccumulator < time && running) {
				tickAccumulator += (1000 / 20);
				tick();
			}
			
			repaint();
			canvas.serviceRepaints();
			
			try {
				Thread.sleep(10l);
			} catch (InterruptedException e) {
				;
			}
		}		
		
		repaint();
		canvas.serviceRepaints();
	}
	
	public final void paint(Graphics g) {
		clearBackground(g, 0);
		g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
		
		switch(state)
		{
		case 0:
		case 2:
		case 5:
		case 13:
			paintMenu(g);
			break;
		case 1:
			paintLevelList(g);
			break;
		case 3:
			paintHelp(g);
			break;
		case 6:
			drawTextBox(g,menuX,70,31,scrollOffset);
			break;
		case 7:
			drawTextBox(g,menuX,70,32,scrollOffset);
			break;
		case 9:
			drawTextBox(g,menuX,70,34,scrollOffset);
			break;
		case 10:
			paintStatsScreen(g);
			break;
		case 12:
			paintNameEntry(g);
			break;
		case 15:
			paintRecords(g);
			break;
		case 16:
			drawTextBox(g,menuX,70,100,scrollOffset);
			break;
		}
		
		paintFrame(g);
	}

	private void paintRecords(Graphics g) {
		font.drawString(g,midlet.messages[4], 88, 70 - font.ascent - 2, Graphics.HCENTER | Graphics.TOP);
		
		int rows = (playerRank > 5) ? recordsPerPage - 1 : recordsPerPage;
		
		int unitWidth = font.stringWidth("A".toCharArray());
		
		int y = 71;		
		
		fillBox(g,15,71,136,122,0x80729700);
		g.setColor(0xCCFF00);
		g.drawRect(14,70,135,123);
		g.setClip(15,71,136,122);
		
		int length = 3;
		
		if (playerRank > 999) {
			length = String.valueOf(playerRank).length();
		}
			
		for (int i = 0; i < rows; ++i) {
			if ((i + 1) != playerRank) {
				int color = 0xC69A3E;
				
				if ((i % 2) == 0) {
					color = 0x866728;
				}
			
				TextResources.fillRect(g, 16 ,y - scrollY,16 + (length * unitWidth) + 6 - 16, (font.ascent + font.descent) << 1, color, 2);
				TextResources.fillRect(g, 18 + (length * unitWidth) + 6 ,y - scrollY,176 - ((length * unitWidth) + 6) - 32 - 10, (font.ascent + font.descent) << 1, color, 2);
			} else {
				TextResources.fillRect(g, 16 ,y - scrollY, (length * unitWidth) + 6, (font.ascent + font.descent) << 1, 0xCCFF00, 2);
				TextResources.fillRect(g, 18 + (length * unitWidth) + 6 ,y - scrollY,176 - ((length * unitWidth) + 6) - 32 - 10, (font.ascent + font.descent) << 1, 0xCCFF00, 2);
			}
		
			font.drawString(g, "" + (i + 1), 16 + (((length * unitWidth) + 6) >> 1), y - scrollY + 3, Graphics.HCENTER | Graphics.TOP);
			font.drawString(g, recordNames[i], 16 + ((length + 1) * unitWidth) + 3, y - scrollY + 3, Graphics.LEFT | Graphics.TOP);
			
			y += (font.ascent + font.descent);
			
			font.drawString(g, recordDates[i], 19 + ((length * unitWidth) >> 1), y - scrollY, Graphics.HCENTER | Graphics.TOP);
			font.drawString(g, String.valueOf(recordScores[i]), 136, y - scrollY, Graphics.TOP | Graphics.RIGHT);
			
			y += (font.ascent + font.descent + 2);
		}
		
		if ((playerRank > 5) || playerRank == 0) 
		{
			font.drawString(g, "...", 88, y - scrollY, Graphics.HCENTER | Graphics.TOP);
			
			y += (font.ascent + font.descent);		
						
			TextResources.fillRect(g, 16 ,y - scrollY,16 + (length * unitWidth) + 6 - 16, (font.ascent + font.descent) << 1, 0xCCFF00, 2);
			TextResources.fillRect(g, 18 + (length * unitWidth) + 6 ,y - scrollY,176 - ((length * unitWidth) + 6) - 32 - 10, (font.ascent + font.descent) << 1, 0xCCFF00, 2);
			
			if (playerRank != 0) {
				font.drawString(g, "" + playerRank, 16 + (((length * unitWidth) + 6) >> 1), y - scrollY + 3, Graphics.HCENTER | Graphics.TOP);
			} else {
				font.drawString(g, "-", 16 + (((length * unitWidth) + 6) >> 1), y - scrollY + 3, Graphics.HCENTER | Graphics.TOP);
			}				
			
			font.drawString(g, recordNames[rows], 16 + ((length + 1) * unitWidth) + 3, y - scrollY + 3, Graphics.LEFT | Graphics.TOP);
			
			y += (font.ascent + font.descent);
			
			font.drawString(g, recordDates[rows], 19 + ((length * unitWidth) >> 1), y - scrollY, Graphics.HCENTER | Graphics.TOP);		
			font.drawString(g, String.valueOf(recordScores[rows]), 136, y - scrollY, Graphics.TOP | Graphics.RIGHT);
		}
		
		g.setClip(0,0,176,204);
		if (scrollable) {				
			g.setColor(0x000000);
			g.fillRect(164,69,7,scrollbarHeight + 2);
		
			g.setColor(0x866728);		
			g.fillRect(165,70,5,scrollbarHeight);
		
			g.setClip(165,70,5,scrollbarHeight);
			g.setColor(0xCCFF00);
			g.fillRect(166,71 + (scrollY / (font.ascent + font.descent)) * scrollbarStep,3,scrollbarStep);
			g.setClip(0,0,176,204);			
		}
		
		g.setClip(0,0,176,204);
	}	
	
	private void paintStatsScreen(Graphics g) {
		int dim = font.ascent << 3;
		
		int y = 204 - dim - iconImage.getHeight() - 10;
		
		fillBox(g,20,y,136,dim,0x80729700);
		g.setColor(0xCCFF00);
		g.drawRect(20,y,136,dim);
		
		// arrows beside the level box
		g.setClip(
				20 - (animOffset >> 10) - 10, 
				y + ((dim - arrowRects[0][3]) >> 1), 
				arrowRects[0][2], arrowRects[0][3]
		);
		g.drawImage(
				arrowImage, 20 - (animOffset >> 10) - 10 - arrowRects[0][0], 
				y + ((dim - arrowRects[0][3]) >> 1) - arrowRects[0][1], Graphics.LEFT | Graphics.TOP
		); 
		
		g.setClip(
				20 + (animOffset >> 10) + 136 + 3, 
				y + ((dim - arrowRects[0][3]) >> 1), 
				arrowRects[1][2], arrowRects[1][3]
		);
		g.drawImage(
				arrowImage, 
				20 + (animOffset >> 10) + 136 + 3 - arrowRects[1][0], 
				y + ((dim - arrowRects[0][3]) >> 1) - arrowRects[1][1], 				
				Graphics.LEFT | Graphics.TOP
			); 
		
		g.setClip(0,0,176,204);
		
		font.drawString(g,strings[5] + " " + (levelIndex + 1), 88, y + (font.ascent >> 1), Graphics.HCENTER | Graphics.TOP);
		
		y += font.ascent << 1;
		
		font.drawString(g,strings[6 + midlet.levels[levelIndex][0]], 88, y + font.ascent, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g,(midlet.levels[levelIndex][1] == 0) ? strings[13] : ((midlet.levels[levelIndex][1] == 1) ? strings[12] : ((midlet.levels[levelIndex][1] == 2) ? strings[14] : "")), 88, y + (font.ascent << 1), Graphics.HCENTER | Graphics.TOP);		

		if (midlet.levels[levelIndex][1] == 1) {
			font.drawString(g,TimeFormatter.format(midlet.levels[levelIndex][2],false), 88, y + (font.ascent * 3), Graphics.HCENTER | Graphics.TOP);
			font.drawString(g,strings[11] + " " + midlet.levels[levelIndex][3], 88, y + (font.ascent * 4), Graphics.HCENTER | Graphics.TOP);
		}
		
		int w = 156;
		dim = font.ascent * 6;
		y = y - 20 - dim;
		
		fillBox(g,10,y,w,dim,0x80729700);		
		g.setColor(0xCCFF00);
		g.drawRect(10,y,w,dim);
			
		y += font.ascent >> 1;
		
		font.drawString(g, strings[36], 88, y, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, strings[37] + " " + midlet.gamesStarted, 88, y + font.ascent + (font.ascent >> 1), Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, strings[38] + " " + midlet.solvedCount + "/" + midlet.levels.length, 88, y + (font.ascent << 1) + (font.ascent >> 1), Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, strings[39] + " " + midlet.pointsAvailable, 88, y + (font.ascent * 3) + (font.ascent >> 1), Graphics.HCENTER | Graphics.TOP);		
		
		g.setClip(0,0,176,204);
	}

	private void paintNameEntry(Graphics g) {
		int y = (204 - ((font.ascent + font.descent) << 2)) >> 1;
		
		drawSelector(g,(nameCursor == 1) ? y + ((font.ascent + font.descent + 1) << 1) : y, 0);					
		
		font.drawString(g, midlet.messages[5], 15, y, Graphics.LEFT | Graphics.TOP);
		
		g.setColor((editingText)?0xFBD894:0xFFCC66);
		g.fillRect(8,y + font.ascent + font.descent,160,font.ascent + 2);

		if (editingText) {
			font.drawString(g,textInput.buffer.toString(),88, y + font.ascent + font.descent + 1, Graphics.LEFT | Graphics.TOP);
			g.setColor(0x000000);
			
			if ((cursorBlink >> 10) % 2 == 0) {
				g.fillRect(89 + font.stringWidth(textInput.buffer.toString().toCharArray()), y + font.ascent + font.descent + 1, 2, font.ascent);
			}						
		} else {
			font.drawString(g,typedName,88, y + font.ascent + font.descent + 1, Graphics.HCENTER | Graphics.TOP);
		}
		
		font.drawString(g, strings[45], 15, y + ((font.ascent + font.descent + 1) << 1), Graphics.LEFT | Graphics.TOP);
		
		g.setClip(0,0,176,204);
	}

	private void drawTextBox(Graphics g, int x, int y, int targetString, int offset)
	{
		String raw = (targetString == 100 && showRequestLog) ? requestLog.toString() : ((targetString == 100) ? replyLog.toString() : strings[targetString]);
		
		if (targetString == 34) {
			raw += ("\n\n V. " + GameMIDlet.versionName + "\n" + strings[35]);
		}
		
		int w = 176 - (x << 1);
		int h = 204 - y - 30;					
		
		fillBox(g,x,y,w,h,0x80729700);		
		g.setColor(0xCCFF00);
		g.drawRect(x,y,w,h);
		
		g.setClip(0,0,176,204);
		
		// short texts are centred vertically in the box
		font.drawWrapped(g,
				raw.toCharArray(), 
				wrappedLines, 
				x + 3, (wrappedLines.length > visibleLines) ? (y + 5) : ((y + 5) + ((204 - y - 30) >> 1) - ((wrappedLines.length * (font.ascent + font.descent)) >> 1)), 
				176 - ((x + 2) << 1), Graphics.HCENTER | Graphics.TOP,
				offset,
				visibleLines
		);
		
		if (wrappedLines.length >= visibleLines) {
			g.setClip((176 - arrowRects[3][2]) >> 1, y - arrowRects[3][3], arrowRects[3][2], arrowRects[3][3]);
			g.drawImage(arrowImage, ((176 - arrowRects[3][2]) >> 1) - arrowRects[3][0], y - arrowRects[3][3] - arrowRects[3][1], Graphics.LEFT | Graphics.TOP);
			
			g.setClip((176 - arrowRects[2][2]) >> 1, y + h + 1, arrowRects[2][2] + 1, arrowRects[2][3] - 1);
			g.drawImage(arrowImage, ((176 - arrowRects[2][2]) >> 1) + 1 - arrowRects[2][0], y + h + 1 - arrowRects[2][1], Graphics.LEFT | Graphics.TOP);
		}					
		
		g.setClip(0,0,176,204);
	}
	
	private void paintHelp(Graphics g) {
		paintTitleBar(g);
		
		int y = (204 - font.ascent >> 1) - 30 + font.ascent + 15;
		
		drawTextBox(g, menuX, y,25 + menuIndex,scrollOffset);		
	}
	
	private void paintTitleBar(Graphics g) {
		int y = (204 - font.ascent >> 1) - 30;
		
		fillBox(g,4,y - 1,167,font.ascent + 3,0x80729700);
		font.drawString(g,menuItems[menuIndex],88, y, Graphics.HCENTER | Graphics.TOP);
		
		// arrows beside the title
		g.setClip(88 - (font.stringWidth(menuItems[menuIndex].toCharArray()) >> 1) - 3 - (animOffset >> 10) - arrowRects[0][2], y - 1 + ((font.ascent + 3 - arrowRects[0][3]) >> 1), arrowRects[0][2], arrowRects[0][3]);
		g.drawImage(arrowImage,88 - (font.stringWidth(menuItems[menuIndex].toCharArray()) >> 1) - arrowRects[0][2] - 3 - (animOffset >> 10) - arrowRects[0][0], y - 1 + ((font.ascent + 3 - arrowRects[0][3]) >> 1) - arrowRects[0][1], Graphics.LEFT | Graphics.TOP);
		
		g.setClip(91 + (animOffset >> 10) + (font.stringWidth(menuItems[menuIndex].toCharArray()) >> 1), y - 1 + ((font.ascent + 3 - arrowRects[0][3]) >> 1), arrowRects[1][2], arrowRects[1][3]);
		g.drawImage(arrowImage,91 + (animOffset >> 10) + (font.stringWidth(menuItems[menuIndex].toCharArray()) >> 1) - arrowRects[1][0] , y - 1 + ((font.ascent + 3 - arrowRects[0][3]) >> 1) - arrowRects[1][1], Graphics.LEFT | Graphics.TOP);
		
		g.setClip(0,0,176,204);
	}
	
	private static void fillBox(Graphics g, int x, int y, int w, int h, int color) {
		g.setColor((color & 0xFFFFFF));
		g.fillRect(x,y,w,h);	
		
		g.setClip(0,0,176,204);	
	}
	
	private void paintFrame(Graphics g) {
		midlet.drawBackdrop(g,0,0,176,204,true);				
				
		if (state != 6
				&&
			state != 7
				&&
			state != 15
				&&
			state != 9
				&&
			state != 10
			) {
			g.setClip(4,204 - iconImage.getHeight() - 4,iconImage.getWidth() >> 1,iconImage.getHeight());
			g.drawImage(iconImage,4,204 - iconImage.getHeight() - 4,Graphics.LEFT | Graphics.TOP);	
		}
		
		if (state != 0 && state != 12) {		
			g.setClip(176 - (iconImage.getWidth() >> 1) - 4,204 - iconImage.getHeight() - 4,iconImage.getWidth() >> 1,iconImage .getHeight());
			g.drawImage(iconImage,176 - iconImage.getWidth() - 4,204 - iconImage.getHeight() - 4,Graphics.LEFT | Graphics.TOP);
		}
		
		if (state == 12) {
			if (editingText) {
				g.setClip(0,0,176,204);
				font.drawChar(g,'C',176 - font.stringWidth("C".toCharArray()) - 6, 204 - font.ascent);					
			} else {
				g.setClip(176 - (iconImage.getWidth() >> 1) - 4,204 - iconImage.getHeight() - 4,iconImage.getWidth() >> 1,iconImage.getHeight());
				g.drawImage(iconImage,176 - iconImage.getWidth() - 3,204 - iconImage.getHeight() - 4,Graphics.LEFT | Graphics.TOP);
			}
		}
		
		g.setClip(0,0,176,204);
	}
	
	private void paintLevelList(Graphics g) {
		g.setClip(0,0,176,204);
		
		int y = 194 - font.ascent * 6  - 50;		
		
		font.drawString(
				g,
				strings[4] + " " + strings[5],
				88,					
				y - font.ascent - 6, 
				Graphics.HCENTER | Graphics.TOP
			);
		
		g.setClip(0,0,176,204);
		
		g.setColor(0xC69A3E);
		g.fillRect(28,y,120,font.ascent * 6 + 20);
		
		g.setColor(0x866728);
		g.fillRect(30,y + 2,116,(font.ascent >> 1) + font.ascent - 2);				
			
		midlet.drawBackdrop(g,28,y,120,font.ascent * 6 + 20,false);
		
		font.drawString(g,
				String.valueOf(levelIndex + 1),
				88,
				y + (font.ascent >> 1) - 1, 
				Graphics.HCENTER | Graphics.TOP
			);		
		
		font.drawString(g,
				strings[6 + midlet.levels[levelIndex][0]],
				88,
				y + 10 + (font.ascent >> 1) + font.ascent, 
				Graphics.HCENTER | Graphics.TOP
			);
					
		g.setClip(0,0,176,204);
		
		font.drawString(g,
				(midlet.levels[levelIndex][1] == 0) ? strings[13] : ((midlet.levels[levelIndex][1] == 1) ? strings[12] : ((midlet.levels[levelIndex][1] == 2) ? strings[14] : "")),
				88,
				y + 10 + (font.ascent >> 1) + (font.ascent << 1),
				Graphics.HCENTER | Graphics.TOP
			);
		
		g.setClip(0,0,176,204);
		
		if (midlet.levels[levelIndex][1] > 0) {
			font.drawString(g,
					TimeFormatter.format(midlet.levels[levelIndex][2],false),
					88,
					y + 10 + (font.ascent >> 1) + (font.ascent * 3), 
					Graphics.HCENTER | Graphics.TOP
				);
			
			font.drawString(g,
					strings[11] + " " + midlet.levels[levelIndex][3],
					88,
					y + 10 + (font.ascent >> 1) + (font.ascent * 4), 
					Graphics.HCENTER | Graphics.TOP
				);								
			
			g.setClip(0,0,176,204);
		}			
		
		// arrows beside the level box
		g.setClip(28 - (animOffset >> 10) - 11, y + ((15 + (font.ascent * 6) - arrowRects[0][3]) >> 1), arrowRects[0][2], arrowRects[0][3]);
		g.drawImage(arrowImage,28 - (animOffset >> 10) - 11 - arrowRects[0][0],y + ((15 + (font.ascent * 6) - arrowRects[0][3]) >> 1) - arrowRects[0][1], Graphics.LEFT | Graphics.TOP);
		
		g.setClip(28 + (animOffset >> 10) + 120 + 2, y + ((15 + (font.ascent * 6) - arrowRects[1][3]) >> 1), arrowRects[1][2], arrowRects[1][3]);
		g.drawImage(arrowImage, 28 + (animOffset >> 10) + 120 + 2 - arrowRects[1][0], y - arrowRects[1][1] + ((15 + (font.ascent * 6) - arrowRects[0][3]) >> 1), Graphics.LEFT | Graphics.TOP); 
		
		g.setClip(0,0,176,204);
	}
	
	private void paintMenu(Graphics g) {		
		int y = ((204 - (font.ascent * menuItems.length)) >> 1) + 10;
		
		drawSelector(g, y, menuIndex);
		
		for (int i = 0; i < menuItems.length; ++i) {			
			if (i != menuIndex) {
				fillBox(g,4,y - 1 + ((font.ascent + 9) * i),167,font.ascent + 3,0x80729700);
			} 
			
			if (state != 2) {
				font.drawString(g,menuItems[i],88, y + ((font.ascent + 9) * i), Graphics.HCENTER | Graphics.TOP);
			} else {
				String d = " ";
				
				if (menuItems[i].equals(strings[15])) {
					d += (GameMIDlet.sfxOn) ? strings[18] : strings[19];
				} else if (menuItems[i].equals(strings[17])) {
					d += (GameMIDlet.musicOn) ? strings[18] : strings[19];
				} 
								
				font.drawString(g,menuItems[i] + d, 88, y + ((font.ascent + 9) * i), Graphics.HCENTER | Graphics.TOP);
			}
			
			g.setClip(0,0,176,204);			
		} 
	}
	
	private void drawSelector(Graphics g, int y, int i) {
		int u = (176 / midlet.tileImage.getWidth()) + 1;			
		
		for (int j = 0; j < u - 1; ++j) {
			g.drawImage(midlet.tileImage,4 + (j * midlet.tileImage.getWidth()), y - 1 + ((font.ascent + 9) * i) + ((font.ascent + 4 - midlet.tileImage.getHeight()) >> 1), Graphics.LEFT | Graphics.TOP);
		}				
		
		// end caps of the selection bar
		g.drawImage(midlet.capImage,4,y - 1 + ((font.ascent + 9) * i) + ((font.ascent + 4 - midlet.tileImage.getHeight()) >> 1) - 2, Graphics.LEFT | Graphics.TOP);
		g.drawImage(midlet.capImage,172,y - 1 + ((font.ascent + 9) * i) + ((font.ascent + 4 - midlet.tileImage.getHeight()) >> 1) - 2, Graphics.TOP | Graphics.RIGHT);
	}
	
	public final void setInputMode(int which) {
		textInput.setMode(which);
	}
	
	public final void setInputCase(int which) {
		textInput.setCase(which);
	}		
	
	public String typedName = "";
	
	private void registerName() {
		ServerRequest client = null;
		
		try {
			boolean finished = false;
			
			while (!finished) {
				client = new ServerRequest(midlet);
				Thread clientThread = new Thread(client);
			
				client.requestType = 2;			
				client.body = new ByteArrayOutputStream();
				client.body.write(typedName.getBytes());
				
				clientThread.start();
				Dialog.waitFor(midlet.messages[6], font, 0xC69A3E, clientThread);			
			
				if (client.resultCode == 0) {
					midlet.playerName = typedName;
					midlet.persist();
					
					if (midlet.pointsAvailable > midlet.pointsSubmitted) {
						final int result = Dialog.show(midlet.messages[3], font, 0xC69A3E, 1, iconImage, null);
						
						if (result == 1) {							
							if (client.input != null) {
								client.input.close();
							}
							client.connection.close();	
							client = null;
							System.gc();
							submitStats();
							
						} else {
							state = 13;
							menuItems = menuItemsFor(state);
						}
					} else {
						state = 13;
						menuItems = menuItemsFor(state);
					}
					
					finished = true;
					
				} else {
					finished = handleNetworkError(client);
				}
				
				if (client != null) {
					if (client.input != null) {
						client.input.close();
					} if (client.connection != null) {
						client.connection.close();
					}
				}
				
				System.gc();	
			} 
		} 
		catch (Exception e) {
			client.close();
			Dialog.show("-6: " + midlet.messages[7], font, 0xC69A3E, 0, iconImage, null);
		}
	}

	private void submitStats() {
		ServerRequest client = null;
		
		try {
			boolean finished = false;
			
			while (!finished) {
				client = new ServerRequest(midlet);
				Thread clientThread = new Thread(client);
			
				client.requestType = 0;			
				client.body = new ByteArrayOutputStream();
				
				DataOutputStream stream = new DataOutputStream(client.body);							

				stream.writeByte(0x00);
				
				// points total
				stream.writeByte(0x01);
				stream.writeByte(0x02);
				stream.writeInt(midlet.pointsAvailable);
				
				// bonus total
				stream.writeByte(0x00);
				stream.writeByte(0x02);
				stream.writeByte(0x02);
				stream.writeInt(midlet.bonus);
				
				// elapsed time
				stream.writeByte(0x00);
				stream.writeByte(0x03);
				stream.writeByte(0x03);
				stream.writeLong(midlet.elapsedTime); 
				
				clientThread.start();
				Dialog.waitFor(midlet.messages[6], font, 0xC69A3E, clientThread);			
				stream.close();
			
				if (client.resultCode == 0) {
					midlet.pointsSubmitted = midlet.pointsAvailable;	
					midlet.timeSubmitted = midlet.elapsedTime;
					midlet.bonusSubmitted = midlet.bonus;							
					midlet.saveProgress();
					
					DataInputStream input = new DataInputStream(client.input);
					
					if (client.resultCode == 0) {
						parseRecords(input, client);							
					} else {
						handleNetworkError(client);
					}											
					
					finished = true;
				} else {
					finished = handleNetworkError(client);
				}
				
				if (client.input != null) {
					client.input.close();
				} if (client.connection != null) {
					client.connection.close();
				}
				
				System.gc();	
			} 
		} 
		catch (Exception e) {
			client.close();
			Dialog.show("-6: " + midlet.messages[7], font, 0xC69A3E, 0, iconImage, null);
			state = 0;
			menuItems = menuItemsFor(state);
		}
	}

	private void fetchRecords() {
		ServerRequest client = null;
		
		try {
			boolean finished = false;
			
			while (!finished) {
				client = new ServerRequest(midlet);
				Thread clientThread = new Thread(client);
			
				client.requestType = 1;			
				client.body = new ByteArrayOutputStream();
				
				DataOutputStream stream = new DataOutputStream(client.body);
								
				stream.writeByte(13);  
				stream.writeByte(4);  
				stream.writeByte(1);
				stream.writeByte(1);
				stream.writeByte(1);
				stream.writeByte(2);
				stream.writeByte(0);
				stream.writeByte(3);
				
				clientThread.start();
				Dialog.waitFor(midlet.messages[6], font, 0xC69A3E, clientThread);			
				stream.close();
			
				if (client.resultCode == 0) {							
					DataInputStream input = new DataInputStream(client.input);
					
					if (client.resultCode == 0) {
						parseRecords(input, client);							
					} else {
						handleNetworkError(client);
					}											
					
					finished = true;
				} else {
					finished = handleNetworkError(client);
				}
				
				if (client.input != null) {
					client.input.close();
				} if (client.connection != null) {
					client.connection.close();
				}
				
				System.gc();	
			} 
		} 
		catch (Exception e) {
			client.close();
			Dialog.show("-6: " + midlet.messages[7], font, 0xC69A3E, 0, iconImage, null);
			state = 0;
			menuItems = menuItemsFor(state);
		}
	}
	
	private void parseRecords(DataInputStream stream, ServerRequest client) throws Exception {
		scrollY = 0;
		playerRank = stream.readInt();
		recordsPerPage = stream.readByte();		
		
		if (playerRank > 0) {
			recordDates = new String[recordsPerPage];
			recordNames = new String[recordsPerPage];	
			recordScores = new int[recordsPerPage];
			
			recordTimes = new long[recordsPerPage];
			recordBonuses = new int[recordsPerPage];
		} else {
			// extra row for the current player
			recordDates = new String[recordsPerPage + 1];
			recordNames = new String[recordsPerPage + 1];
			recordScores = new int[recordsPerPage + 1];
			
			recordTimes = new long[recordsPerPage + 1];
			recordBonuses = new int[recordsPerPage + 1];
		}
				
		for (int i = 0; i < recordsPerPage; ++i) {
			recordDates[i] = ServerRequest.readString(client.input).toUpperCase();
			recordNames[i] = ServerRequest.readString(client.input).toUpperCase();
			recordScores[i] = stream.readInt();				
			recordBonuses[i] = stream.readInt();
			recordTimes[i] = stream.readLong();
		}
		
		if (playerRank == 0) {
			recordDates[recordsPerPage] = "";
			recordNames[recordsPerPage] = midlet.playerName.toUpperCase();
			recordScores[recordsPerPage] = 0;			
			recordBonuses[recordsPerPage] = 0;			
			recordTimes[recordsPerPage] = 0l;
		}
				
		listHeight = (playerRank > 5 || playerRank == 0) ? (((recordsPerPage + 1) * ((font.ascent + font.descent << 1) + 2)) + 2 + (font.ascent + font.descent << 1)) : (((recordsPerPage + 1) * ((font.ascent + font.descent << 1) + 2)) + 2);		
		scrollable = listHeight > 114;
		
		if (scrollable) {		
			scrollMax = (114 - font.ascent - font.descent) / (font.ascent + font.descent);
			int rows = listHeight / (font.ascent + font.descent);
			scrollbarHeight = 114;		
			scrollbarStep = scrollbarHeight / (rows - scrollMax);		
		}
		
		state = 15;
	}	
	
	private String fetchPlayerName() {
		String result = "";
		ServerRequest client = null;
		
		try {
			boolean finished = false;
			
			while (!finished) {
				client = new ServerRequest(midlet);
				Thread clientThread = new Thread(client);
			
				client.requestType = 3;			
				client.body = new ByteArrayOutputStream();
								
				clientThread.start();
				Dialog.waitFor(midlet.messages[8], font, 0xC69A3E, clientThread);			
			
				if (client.resultCode == 0) {					
					finished = true;
					result = "";					
				} else {
					finished = handleNetworkError(client);
					
					if (midlet.playerName.equals("")) {
						result = null;
					} else {
						result = midlet.playerName;
					}
				}
				
				if (client.input != null) {
					client.input.close();
				} if (client.connection != null) {
					client.connection.close();
				}
				
				System.gc();	
			} 
			
			return result;
		} 
		catch (Exception e) {
			client.close();
			Dialog.show("-6: " + midlet.messages[7], font, 0xC69A3E, 0, iconImage, null);
			return null;
		}
	}
	
	/**
	 * Reacts to a failed request; returns true when no retry should follow.
	 */
	private boolean handleNetworkError(ServerRequest client) throws Exception {
		boolean finished = false;
		
		switch (client.resultCode) {
		case 1:
			Dialog.show(midlet.messages[9], font, 0xC69A3E, 0, iconImage, null);
			state = 0;
			menuItems = menuItemsFor(state);	
			finished = true;
			break;
		case 2:
			Dialog.show(midlet.messages[10], font, 0xC69A3E, 0, iconImage, null);
			finished = true;
			break;						
		case 3: {
			String proposal = ServerRequest.readString(client.input).toUpperCase();					

			final int response = Dialog.show(midlet.messages[11] + " " + proposal, font, 0xC69A3E, 1, iconImage, null);
			
			if (response == 2) {									
				finished = true;
			} else {
				typedName = proposal;
			}
			
			break;
		}
		case 4: {
			String proposal = ServerRequest.readString(client.input).toUpperCase();					
			Dialog.show(midlet.messages[13] + " " + proposal, 
					font, 0xC69A3E, 0, iconImage, null);										
			midlet.playerName = proposal;
			midlet.persist();	
			state = 13;
			menuItems = menuItemsFor(state);												
			finished = true;
			break;
		}
		case 5:
			Dialog.show(midlet.messages[12], font, 0xC69A3E, 0, iconImage, null);
			typedName = "";
			state = 0;
			menuItems = menuItemsFor(state);
			finished = true;
			break;
		case 6: {
			int response = Dialog.show(String.valueOf((byte) client.input.read()) + ": " + midlet.messages[7] + ". " + midlet.messages[14], font, 0xC69A3E, 1, iconImage, null);
			
			if (response == 2) {									
				typedName = "";
				state = 0;
				menuItems = menuItemsFor(state);
				finished = true;
			}
			
			break;
		}
		case 7: {
			int response = Dialog.show(midlet.messages[1], font, 0xC69A3E, 1, iconImage, null);
			
			if (response == 1) {									
				midlet.playerName = "";
				midlet.persist();
				state = 12;
				nameCursor = 0;
				editingText = true;
				textInput.setAllowEdit(true);
				textInput.buffer.append(midlet.playerName);					
			} else {
				typedName = "";
				midlet.playerName = "";
				midlet.persist();
				state = 0;
				menuItems = menuItemsFor(state);
			}						
			finished = true;
			break;
		}
		default: {
			int response = Dialog.show(midlet.messages[7] + ". " + midlet.messages[14], font, 0xC69A3E, 1, iconImage, null);
			
			if (response == 2) {									
				typedName = "";
				state = 0;
				menuItems = menuItemsFor(state);
				finished = true;
			}						
			
			break;
		}
		}
		
		return finished;
	}
}
