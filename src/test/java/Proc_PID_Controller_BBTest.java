/*
 * Drives the PID controller sketch with no window. A subclass builds its own Java2D buffer and
 * image, and uses a mocked Serial as the port, so draw, the mouse handlers and serialEvent can be
 * called directly. Helpers put pointer values into the sketch's fields before calling a handler,
 * run frames by calling draw, and feed a serial line by stubbing readStringUntil(10). Each test
 * checks sketch fields and the exact strings written to the mock. Static and construction mocks
 * replace Serial.list and new Serial where port discovery is under test.
 */
import static org.junit.jupiter.api.Assertions.*;
import static org.mockito.Mockito.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import org.junit.jupiter.api.Test;
import org.mockito.InOrder;
import org.mockito.MockedConstruction;
import org.mockito.MockedStatic;
import processing.awt.PGraphicsJava2D;
import processing.core.PApplet;
import processing.core.PSurface;
import processing.serial.Serial;

// The sketch runs headless: frames go to an offscreen Java2D image and a mocked Serial is the port.
class Proc_PID_Controller_BBTest {

  /**
   * Wires the sketch by hand. beginDraw opens a frame on the 1280x680 backing image so draw() has
   * a target. comFlag = 1 marks the mocked port as open, so writes reach the mock.
   */
  static class Sketch extends Proc_PID_Controller_BB {
    Sketch() {
      surface = mock(PSurface.class);
      sketchPath();
      resetFlags();
      g = new PGraphicsJava2D();
      g.setParent(this);
      g.setSize(1280, 680);
      g.image = new BufferedImage(1280, 680, BufferedImage.TYPE_INT_ARGB);
      g.beginDraw();
      imgPID = createImage(1280, 680, RGB);
      usbPort = mock(Serial.class);
      comFlag = 1;
    }
  }

  /**
   * JUnit makes a new test instance per method, so each test starts from a freshly built sketch.
   */
  final Sketch s = new Sketch();

  /**
   * No event loop runs, so the pointer fields must be set before the handler reads them.
   */
  void press(int x, int y, int button) {
    s.mouseX = x;
    s.mouseY = y;
    s.mouseButton = button;
    s.mousePressed();
  }

  void click(int x, int y) {
    press(x, y, PApplet.LEFT);
    s.mouseReleased();
  }

  /**
   * Repeats, queued writes and redraws move on only per draw call, so tests count frames instead
   * of waiting.
   */
  void frames(int n) {
    for (int i = 0; i < n; i++) s.draw();
  }

  /**
   * The stub matches the argument 10, the newline code, so serialEvent receives this line.
   */
  void report(String line) {
    when(s.usbPort.readStringUntil(10)).thenReturn(line);
    s.serialEvent(s.usbPort);
  }

  @Test
  void job1_startOpensTheListedPortAndSaysReady() throws Exception {
    // PApplet accepts size() only while insideSettings is true; setting the flag lets settings()
    // run outside a launched sketch.
    Field inside = PApplet.class.getDeclaredField("insideSettings");
    inside.setAccessible(true);
    inside.set(s, true);
    s.settings();
    assertEquals(1280, s.width);
    assertEquals(680, s.height);

    // System.out is captured to find the "Ready!" message and restored in finally even if setup
    // throws.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // With comFlag 0, setup goes through port discovery rather than keeping the preset mock.
    s.comFlag = 0;
    try (MockedStatic<Serial> list = mockStatic(Serial.class);
         MockedConstruction<Serial> opened = mockConstruction(Serial.class)) {
      list.when(Serial::list).thenReturn(new String[] {"/dev/ttyUSB0"});
      System.setOut(new PrintStream(printed));
      s.setup();
      // bufferUntil(10) makes serialEvent fire once per newline-ended line.
      verify(opened.constructed().get(0)).bufferUntil(10);
    } finally {
      System.setOut(out);
    }
    assertEquals(1280, s.imgPID.width);
    assertEquals(680, s.imgPID.height);
    assertEquals("/dev/ttyUSB0", s.msgCOM);
    assertEquals(1, s.comFlag);
    assertTrue(printed.toString().contains("Ready!"));
    frames(1);
  }

  @Test
  void job1_noPortListedOrOpeningFails() {
    try (MockedStatic<Serial> list = mockStatic(Serial.class)) {
      // An empty list gives "-NA-". A constructor that throws gives "-Error-". comFlag stays 0 in
      // both cases.
      list.when(Serial::list).thenReturn(new String[0]);
      s.getCOMPort();
      assertEquals("-NA-", s.msgCOM);
      assertEquals(0, s.comFlag);

      list.when(Serial::list).thenReturn(new String[] {"/dev/ttyUSB0"});
      try (MockedConstruction<Serial> opened = mockConstruction(Serial.class,
          (port, context) -> { throw new RuntimeException("busy"); })) {
        s.getCOMPort();
      }
      assertEquals("-Error-", s.msgCOM);
      assertEquals(0, s.comFlag);
    }
  }

  @Test
  void job2_clickAndDragSetGainsWrittenOnTheirSlots() {
    // A click at x=623 sets P to 501. Drags are expected to give I=500 at x=1011 and D=250 at
    // x=623.
    click(623, 280);
    assertEquals(501, s.PsliderVal);
    assertEquals("PV501.", s.msgTx);
    press(300, 370, PApplet.LEFT);
    s.mouseX = 1011;
    s.mouseDragged();
    s.mouseReleased();
    assertEquals(500, s.IsliderVal);
    press(252, 450, PApplet.LEFT);
    s.mouseX = 623;
    s.mouseDragged();
    s.mouseReleased();
    assertEquals(250, s.DsliderVal);
    // With msgPnt reset to 0, four frames write the three gains in P, I, D order.
    s.msgPnt = 0;
    frames(4);
    InOrder order = inOrder(s.usbPort);
    order.verify(s.usbPort).write("PV501.");
    order.verify(s.usbPort).write("IV500.");
    order.verify(s.usbPort).write("DV250.");
  }

  @Test
  void job3_stepButtonsStepAndRepeatWhileHeld() {
    // Holding the step button gives one step at once, a second after 30 frames and a third 6
    // frames later. Release stops it, and only the final "IV3." is written, once.
    press(1030, 370, PApplet.LEFT);
    assertEquals(1, s.IsliderVal);
    frames(30);
    assertEquals(2, s.IsliderVal);
    frames(6);
    assertEquals(3, s.IsliderVal);
    s.mouseReleased();
    frames(40);
    assertEquals(3, s.IsliderVal);
    verify(s.usbPort).write("IV3.");

    // Stepping down from 0 stays at 0; from 5 it gives 4.
    click(215, 280);
    assertEquals(0, s.PsliderVal);
    s.PsliderVal = 5;
    click(215, 280);
    assertEquals(4, s.PsliderVal);
    assertEquals("PV4.", s.msgTx);
  }

  @Test
  void job4_valueBoxResendsTheGain() {
    // The value box resends the current D gain unchanged.
    s.DsliderVal = 30;
    click(1100, 450);
    frames(4);
    verify(s.usbPort).write("DV30.");
  }

  @Test
  void job5_termSwitchesWriteAtOnce() {
    // Term switches write at once, in click order, without waiting for frames.
    click(280, 150);
    assertFalse(s.I_ON);
    click(400, 150);
    assertFalse(s.D_ON);
    click(280, 150);
    assertTrue(s.I_ON);
    InOrder order = inOrder(s.usbPort);
    order.verify(s.usbPort).write("I0.");
    order.verify(s.usbPort).write("D0.");
    order.verify(s.usbPort).write("I1.");
  }

  @Test
  void job6_resetWritesBangAndClearsGains() {
    s.PsliderVal = 500;
    s.JoyPval = 600;
    s.I_ON = false;
    click(100, 150);
    verify(s.usbPort).write("!");
    assertEquals(0, s.PsliderVal);
    assertEquals(s.JoyX0, s.JoyPval);
    assertTrue(s.I_ON);
  }

  @Test
  void job7_holdStoresAndClickRecalls() {
    // A short click with nothing stored clears M_ON and queues nothing.
    click(540, 150);
    assertFalse(s.M_ON);
    frames(4);
    verifyNoInteractions(s.usbPort);

    s.PsliderVal = 125;
    s.IsliderVal = 53;
    s.DsliderVal = 30;
    press(540, 150, PApplet.LEFT);
    assertTrue(s.MemDown);
    // Moving MemMillis back 1500 ms stands for a long hold, so the release stores the gains.
    s.MemMillis -= 1500;
    s.mouseReleased();
    assertTrue(s.M_ON);
    assertEquals(125, s.Mem_P);

    s.PsliderVal = 0;
    click(540, 150);
    assertEquals(125, s.PsliderVal);
    frames(4);
    verify(s.usbPort).write("PV125.");
    verify(s.usbPort).write("IV53.");
    verify(s.usbPort).write("DV30.");
  }

  @Test
  void job8_comButtonDropsAndOpensThePort() {
    // Right press stops the old port. Left presses move through the list: first ttyUSB0, then,
    // after stopping it, ttyS0.
    Serial old = s.usbPort;
    press(200, 545, PApplet.RIGHT);
    verify(old).stop();
    assertEquals("----", s.msgCOM);
    assertEquals(0, s.comFlag);
    try (MockedStatic<Serial> list = mockStatic(Serial.class);
         MockedConstruction<Serial> opened = mockConstruction(Serial.class)) {
      list.when(Serial::list).thenReturn(new String[] {"/dev/ttyS0", "/dev/ttyUSB0"});
      press(200, 545, PApplet.LEFT);
      assertEquals("/dev/ttyUSB0", s.msgCOM);
      press(200, 545, PApplet.LEFT);
      verify(opened.constructed().get(0)).stop();
      assertEquals("/dev/ttyS0", s.msgCOM);
    }
  }

  @Test
  void job9_txButtonAsksForAReport() {
    // The Tx button writes "." directly.
    click(1100, 545);
    verify(s.usbPort).write(".");
    assertEquals(".", s.msgTx);
  }

  @Test
  void job10_reportSetsSlidersWithoutWritingBack() {
    // The values are scaled to slider units: 12.5×10=125, 0.53×100=53, 3.0×10=30. Spaces are
    // removed from msgRx, and nothing is written back.
    report("PID=12.5, 0.53, 3.0\n");
    assertEquals(125, s.PsliderVal);
    assertEquals(53, s.IsliderVal);
    assertEquals(30, s.DsliderVal);
    assertEquals("12.5,0.53,3.0", s.msgRx);
    frames(4);
    verify(s.usbPort, never()).write(anyString());
  }

  @Test
  void reportRules_termOffShortAndBlankLines() {
    // "--.--" turns that term off. "P=5" is kept in msgRx but leaves the sliders as they are. A
    // blank CR line leaves drawFlag at 0.
    report("PID=1.0, --.--, --.--\n");
    assertFalse(s.I_ON);
    assertFalse(s.D_ON);
    assertEquals(10, s.PsliderVal);

    report("P=5\n");
    assertEquals("P=5", s.msgRx);
    assertEquals(10, s.PsliderVal);

    s.drawFlag = 0;
    report("  \r\n");
    assertEquals(0, s.drawFlag);
  }

  @Test
  void job11_helpLineFollowsThePointer() {
    s.mouseX = 100;
    s.mouseY = 150;
    s.mouseMoved();
    assertEquals("[Click] to RESET values to defaults", s.Help$);
    s.mouseX = 700;
    s.mouseY = 50;
    s.mouseMoved();
    assertEquals("", s.Help$);
  }

  @Test
  void job12_cornerClickTogglesCrossLines() {
    // The top-left corner toggles mON; one frame between clicks draws with the lines on.
    click(10, 10);
    assertTrue(s.mON);
    frames(1);
    click(10, 10);
    assertFalse(s.mON);
  }

  @Test
  void job13_quitWritesBang() {
    s.exit();
    verify(s.usbPort).write("!");
  }

  @Test
  void sliderMappingAndLimits() {
    // mX is clamped to 0..1000. Stepping past 1000 gives 1001 and raises PsliderVUL to match.
    // D=250 maps to JoyDval 622.
    s.mX = 100;
    s.readPSlider();
    assertEquals(0, s.PsliderVal);
    s.mX = 1200;
    s.readPSlider();
    assertEquals(1000, s.PsliderVal);
    s.incPSlider();
    assertEquals(1001, s.PsliderVal);
    assertEquals(1001, s.PsliderVUL);
    s.DsliderVal = 250;
    s.setDSlider();
    assertEquals(622, s.JoyDval);
  }

  @Test
  void roundRobinWritesOnlyTheNewestValuePerSlot() {
    // Two P sends before any frame leave only the newest. Starting at msgPnt 1, D is written
    // within two frames and PV2. within the next two; PV1. is never written.
    s.PsliderVal = 1;
    s.sendPgain();
    s.PsliderVal = 2;
    s.sendPgain();
    s.sendDgain();
    s.msgPnt = 1;
    frames(2);
    verify(s.usbPort).write("DV0.");
    verify(s.usbPort, never()).write("PV2.");
    frames(2);
    verify(s.usbPort).write("PV2.");
    verify(s.usbPort, never()).write("PV1.");
  }

  @Test
  void nothingIsWrittenWhileNoPortIsOpen() {
    // With comFlag 0, no action writes and msgPnew stays false.
    s.comFlag = 0;
    click(100, 150);
    click(1100, 545);
    click(623, 280);
    frames(4);
    s.exit();
    assertFalse(s.msgPnew);
    verify(s.usbPort, never()).write(anyString());
  }
}
