/*
 * Runs the start-up sequence: a music on/off prompt, then three splash images each shown for 3000
 * ms, then a switch to the main menu. stage drives everything: advanceStage loads the next image
 * and resets frameTimer, update counts the timer down, paint draws the prompt or the current
 * splash, and key or touch input picks the music setting or skips a splash. The last step installs
 * a new GameMenu as the active screen and drops the intro reference.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class IntroScreen implements Screen {
	private long frameTimer;
	private Canvas canvas;
	private int stage;

	IntroScreen(Canvas cvs) {
		canvas = cvs;
		stage = 0;
		GameResources.splashImage = null;
	}

	/**
	 * Each call moves exactly one stage forward; stage 3 hands control to the menu instead of
	 * loading an image.
	 */
	private void advanceStage() {
		switch (stage) {
			case 0: {
				GameResources.splashImage = GameUtils.loadImage("/inl.png");
				frameTimer = 3000;
				stage = 1;
				canvas.repaint();
				canvas.serviceRepaints();
			}
				break;
			case 1: {
				GameResources.splashImage = GameUtils.loadImage("/pow.png");
				frameTimer = 3000;
				stage = 2;
				canvas.repaint();
				canvas.serviceRepaints();
			}
				break;
			case 2: {
				GameResources.splashImage = GameUtils.loadImage("/s.png");
				frameTimer = 3000;
				stage = 3;
				canvas.repaint();
				canvas.serviceRepaints();
			}
				break;
			case 3: {
				GameMenu menu = new GameMenu(canvas);
				MainCanvas.screen = menu;
				MainCanvas.menuScreen = menu;
				MainCanvas.introScreen = null;
				canvas.repaint();
				canvas.serviceRepaints();
			}
				break;
			default:
				break;
		}
	}

	@Override
	public final void pause() {
	}

	@Override
	public final void pointerReleased(int x) {
		System.out.println("pustame tlacitko");
		switch (stage) {
			case 0: {
				if (x < ScreenSize.screenWidth/2) {
					KeyMapper.leftSoftDown = true;
					onKeyPressed();
					KeyMapper.leftSoftDown = false;
				} else {
					KeyMapper.rightSoftDown = true;
					onKeyPressed();
					KeyMapper.rightSoftDown = false;
				}
			}
				break;
			case 1:
			case 2:
			case 3: {
				KeyMapper.fireDown = true;
				onKeyPressed();
				KeyMapper.fireDown = false;
			}
				break;
			default:
				break;
		}
	}

	@Override
	public final void pointerPressed(int x, int y) {
		
	}

	@Override
	public final void update(long delta) {
		switch (stage) {
			case 1:
			case 2:
			case 3: {
				// While time remains, the break leaves the switch without repainting; with delta
				// 50 the timer reaches 0 after 60 calls and the 61st call advances.
				if (frameTimer > 0) {
					frameTimer -= delta;
					break;
				}
				advanceStage();
			}
			// fall through
			default:
				// Reached in stage 0 on every update, and in the splash stages only once the timer
				// has run out.
				canvas.repaint();
				canvas.serviceRepaints();
		}
	}

	@Override
	public final void paint(Graphics g) {
		switch (stage) {
			case 0: {
				g.setColor(0xFFFFFF);
				g.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
	
				GameResources.iconSprite.setFrame(2);
				// Subtraction binds before >>, so this centres the icon frame on screen.
				GameResources.iconSprite.setPosition(ScreenSize.screenWidth - GameResources.iconWidth >> 1, ScreenSize.screenHeight - GameResources.iconHeight >> 1);
				GameResources.iconSprite.paint(g);
			}
				GameResources.iconSprite.setFrame(10);
				GameResources.iconSprite.setPosition(0, ScreenSize.screenHeight - GameResources.iconHeight);
				GameResources.iconSprite.paint(g);
				GameResources.iconSprite.setFrame(7);
				GameResources.iconSprite.setPosition(ScreenSize.screenWidth - GameResources.iconWidth, ScreenSize.screenHeight - GameResources.iconHeight);
				GameResources.iconSprite.paint(g);
				break;
			case 1:
			case 2:
			case 3: {
				g.setColor(0);
				g.fillRect(0, 0, ScreenSize.screenWidth, ScreenSize.screenHeight);
				GameResources.drawSplash(g);
			}
				break;
			default:
				break;
		}
	}

	@Override
	public final void onKeyReleased() {
		canvas.repaint();
		canvas.serviceRepaints();
	}

	@Override
	public final void onKeyPressed() {
		canvas.repaint();
		canvas.serviceRepaints();
		switch (stage) {
			case 0: {
				// Left soft turns music on and right soft turns it off; either choice is saved
				// before the first splash loads.
				if (KeyMapper.leftSoftDown) {
					SettingsStore.musicEnabled = true;
					SettingsStore.saveSettings();
					ThiefDashMidlet.midiPlayer.setEnabled(true);
					advanceStage();
					return;
				}
				if (KeyMapper.rightSoftDown) {
					SettingsStore.musicEnabled = false;
					SettingsStore.saveSettings();
					ThiefDashMidlet.midiPlayer.setEnabled(false);
					advanceStage();
				}
			}
				break;
			case 1:
			case 2:
			case 3: {
				if (KeyMapper.fireDown) {
					advanceStage();
				}
			}
				break;
			default:
				break;
		}
	}
}
