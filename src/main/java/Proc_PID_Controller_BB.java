import processing.core.PApplet;
import processing.core.PImage;
import processing.serial.Serial;

//***********************************************
//*****  Robot PID Controller  *****
//
//  This sketch renders a windows GUI interface used to control a
//  PID system over a USB serial link.
//
//**********************************************************

public class Proc_PID_Controller_BB extends PApplet {



String Released$ = "01/09/2022";  //*** Release date ***

// *** Interface button & slider screen coord's ***

boolean D_ON;
boolean DecDsliderDwn = false;
boolean DecIsliderDwn = false;
boolean DecPsliderDwn = false;
boolean DecSsliderDwn = false;
int drawFlag = 1;
boolean DsliderDwn = false;
int DsliderLast;
int DsliderVal;
int DsliderVUL = 500;
int DsliderVLL = 0;
float zF;
boolean IncDsliderDwn = false;
boolean IncIsliderDwn = false;
boolean IncPsliderDwn = false;
boolean I_ON;
boolean IsliderDwn = false;
int IsliderLast;
int IsliderVal;
int IsliderVUL = 500;
int IsliderVLL = 0;
int JoyDval;
int JoyIval;
int JoyPval;
int JoyX0 = 252;
int JoyX1 = 992;
int JoyXM = 623;
int mB;
int mTO;
boolean mDown;
boolean mON;
boolean PsliderDwn = false;
int PsliderLast;
int PsliderVal;
int PsliderVUL = 1000;
int PsliderVLL = 0;



PImage imgPID;
PImage imgGraph;





// *** Interface labels & messages ***

int comFlag = 0;
int comListLength = 0;
String comName = "";
int comPnt = 0;
int Mem_D = 0;
int Mem_I = 0;
int Mem_P = 0;
String msgCh;
String msgCOM = "None";
String msgRx = "";
String msgTx = "";
String zTxt;




// *** Comm Channel Globals ***

String data = "";
char Ln = '\n';
int LF = 10;
String msgDgain = "";
boolean msgDnew = false;
String msgIgain = "";
boolean msgInew = false;
String msgPgain = "";
boolean msgPnew = false;
String msgRxLast = "";
Serial usbPort;
int usbPNotReady = 0;
String usbLast = "";




// *** Mouse rollover mini-window ***
int mX;
int mXL;
int mY;
int mYL;




// *** Iterators ***

int msgCnt = 0;
int msgPnt = 0;



public void setup() {

  mON = false;  //*** Toggles Mouse x-y positioning ON/OFF ***
  resetFlags();
  loadScrns();

  textSize(24);
  frameRate(100);

  getCOMPort();

  delay(100);
  println("Ready!");

  nextMillis = millis() + interval;
}


int nextMillis= 0;
int interval = 30;



/*
//***********************************************
 //*****  Main Program Loop  *****
 */
public synchronized void draw() {
  // mousePressed sets mTO to 30, so repeat starts after 30 frames (about 300 ms at 100 frames/s)
  // and then fires every 6 frames. mouseRepeat acts only while the Dec/Inc flag set by the first
  // click is on and the pointer is still over that button.
  if (mDown) {  //*** Used to auto-repeat (-), (+) buttons on hold-down ***
    mTO = mTO - 1;
    if ( mTO < 1) {
      mouseRepeat();
      mTO = 6;
    }//end_if
  }//end_if



  if (mON) {  //*** Show mouse positioning cross-lines and X-Y ***
    drawMouseXY();
  }//end_if




  if (drawFlag > 0) {   //*** This controls "triggered" screen metrics redrawing. ***

    background(imgPID);
    drawSliderP();
    drawSliderI();
    drawSliderD();
    drawPsliderVal();
    drawIsliderVal();
    drawDsliderVal();
    drawCOMMsg();
    drawRxMsg();
    drawTxMsg();
    drawHelpMsg();
    drawLamps();


    if (mON) {  //*** Show mouse positioning cross-lines and X-Y ***
      drawMouseXY();
    }//end_if


    drawFlag = 0;
  }//end_if




  //*******************************************************************************************
  //*** The code below spreads out time windows for sending the PID data to the microcontroller.
  switch(msgPnt) {  //*** Write pending gain messages in turn, one per frame ***
  // Pending gains go out round-robin, one slot per frame: slot 0 sends P, 1 sends I, 2 sends D and
  // 3 sends nothing. sendPgain and the others overwrite the pending text, so only the newest value
  // per gain is written and a fast drag cannot flood the port. At 100 frames/s each gain waits at
  // most about 40 ms.
  case 0:
    if (msgPnew) {
      usbPortWrite(msgPgain);
      msgPnew = false;
    }//end_if
    break;
  case 1:
    if (msgInew) {
      usbPortWrite(msgIgain);
      msgInew = false;
    }//end_if
    break;
  case 2:
    if (msgDnew) {
      usbPortWrite(msgDgain);
      msgDnew = false;
    }//end_if
    break;
  default:
    break;
  }//end_switch

  msgPnt++;

  if (msgPnt > 3) {
    msgPnt = 0;
  }//end_if

  //*******************************************************************************************




  //*** Draws LED during hold-down for storing gains to memory ***
  if (MemDown && millis() - MemMillis > 1000) {
    fill(100, 255, 0);
    ellipse(578, 128, 32, 32);
  }//end_if
} //*** END OF DRAW LOOP ***










//***********************************************
//*****  Keyboard Interrupts  *****

public void keyPressed() {
}




//***********************************************
//*****  Mouse Interrupts  *****

// ***dragging***
public void mouseDragged() {
  mX = mouseX;
  mY = mouseY;
  mDown = true;
  // Dragging moves only a slider armed by a click on its track. Outside x 233..1011 the value
  // stops updating.
  if (PsliderDwn && mX >= 233 && mX <= 1011) {
    readPSlider();
    drawFlag = 1;
  }//end_if
  if (IsliderDwn && mX >= 233 && mX <= 1011) {
    readISlider();
    drawFlag = 1;
  }//end_if
  if (DsliderDwn && mX >= 233 && mX <= 1011) {
    readDSlider();
    drawFlag = 1;
  }//end_if
}//end_dragged




// ***moving***
public void mouseMoved() {
  mX = mouseX;
  mY = mouseY;
  Help_Msg();
  if (mON) {  //*** Show mouse positioning cross-lines and X-Y ***
    drawFlag = 1;
  }//end_if
}//end_moved






// ***mouse click***
public void mousePressed() {
  mX = mouseX;
  mY = mouseY;

  mB = mouseButton;
  mDown = true;
  mTO=30;

  if (mX < 26 && mY < 26) {  //*** Uppper left screen corner clicked ***
    toggleMouseON(); //*** Toggles Mouse x-y positioning ON/OFF ***
  }//end_if


  if (mY >= 257 && mY <= 316) { //*** (-), (+) buttons clicked, jump on P slider ***
    if (mX >= 201 && mX <= 230) { //*** (-) button clicked ***
      decPSlider();
    } else if (mX > 230 && mX < 1016) { //*** Jump P slider ***
      PsliderDwn = true;
      readPSlider();
      drawFlag = 1;
    } else if (mX >= 1016 && mX <= 1044) { //*** (+) button clicked ***
      incPSlider();
    } else if (mX >= 1076 && mX <= 1218) { //*** Resend PID P-gain ***
      sendPgain();
    }//end_if click_range
  }//end_if P slider range



  if (mY >= 342 && mY <= 401) { //*** (-), (+) buttons clicked, jump on I slider ***
    if (mX >= 201 && mX <= 230) { //*** (-) button clicked ***
      decISlider();
    } else if (mX > 230 && mX < 1016) { //*** Jump I slider ***
      IsliderDwn = true;
      readISlider();
      drawFlag = 1;
    } else if (mX >= 1016 && mX <= 1044) { //*** (+) button clicked ***
      incISlider();
    } else if (mX >= 1076 && mX <= 1218) { //*** Resend PID I-gain ***
      sendIgain();
    }//end_if click_range
  }//end_if I slider range




  if (mY >= 428 && mY <= 486) { //*** (-), (+) buttons clicked, jump on D slider ***
    if (mX >= 201 && mX <= 230) { //*** (-) button clicked ***
      decDSlider();
    } else if (mX > 230 && mX < 1016) { //*** Jump D slider ***
      DsliderDwn = true;
      readDSlider();
      drawFlag = 1;
    } else if (mX >= 1016 && mX <= 1044) { //*** (+) button clicked ***
      incDSlider();
    } else if (mX >= 1076 && mX <= 1218) { //*** Resend PID D-gain ***
      sendDgain();
    }//end_if click_range
  }//end_if D slider range




  if (mY >= 103 && mY <= 231) { //*** RESET, D_ON, I_ON, M buttons clicked ***
    if (mX >= 56 && mX <= 183) {
      sendRESET();
    }//end_if



    if (mX >= 346 && mX <= 473) { //*** D_ON button clicked ***
      toggleD();
    }//end_if



    if (mX >= 216 && mX <= 343) { //*** I_ON button clicked ***
      toggleI();
    }//end_if



    if (mX >= 476 && mX <= 603) { //*** Hold-down to store current PID values to memory.
      //***  Click (otherwise) recalls memory values by sending them as PID gains ***
      MemButton();
    }//end_if
  }//end_if




  if (mX >= 141 && mX <= 280 && mY >= 527 && mY <= 567) { //*** COM port button clicked ***
    if (mouseButton == LEFT) {  //*** Left press ***
      getCOMPort();
    } else if (mouseButton == RIGHT) {  //*** Right press ***
      closeCOMPort();
    }//end_if
  }//end_if






  if (mX >= 1013 && mX <= 1218 && mY >= 527 && mY <= 567) { //*** TxMsg button clicked ***
    sendDot();
  }//end_if
}//end_pressed








// ***mouse release***
public void mouseReleased() {
  mX = mouseX;
  mY = mouseY;
  mDown = false;


  DecDsliderDwn = false;

  DecIsliderDwn = false;

  DecPsliderDwn = false;

  DecSsliderDwn = false;

  IncDsliderDwn = false;

  IncIsliderDwn = false;

  IncPsliderDwn = false;

  DsliderDwn = false;

  IsliderDwn = false;

  PsliderDwn = false;

  // A release that follows a press on M completes the hold-or-click decision.
  if (MemDown) {  //*** MemDown Reset ***
    MemButton();  //*** Do toggle ***
  }//end_if
}//end_released




// *** For auto-repeat (+),(-) buttons ***

public void mouseRepeat() {
  mX = mouseX;
  mY = mouseY;

  if (DecPsliderDwn && mX >= 201 && mX <= 230 && mY >= 257 && mY <= 317) {

    decPSlider();
  }//end_if


  if (DecIsliderDwn && mX >= 201 && mX <= 230 && mY >= 341 && mY <= 401) {
    decISlider();
  }//end_if


  if (DecDsliderDwn && mX >= 201 && mX <= 230 && mY >= 427 && mY <= 487) {
    decDSlider();
  }//end_if



  if (IncPsliderDwn && mX >= 1016 && mX <= 1044 && mY >= 257 && mY <= 317) {

    incPSlider();
  }//end_if


  if (IncIsliderDwn && mX >= 1016 && mX <= 1044 && mY >= 341 && mY <= 401) {
    incISlider();
  }//end_if


  if (IncDsliderDwn && mX >= 1016 && mX <= 1044 && mY >= 427 && mY <= 487) {
    incDSlider();
  }//end_if
}//end_repeat








//***********************************************
//*****  Reset screen flags & vars  *****

public void resetFlags() {

  D_ON = true;
  DsliderVal = 0;
  I_ON = true;
  IsliderVal = 0;
  JoyPval = JoyX0;
  JoyIval = JoyX0;
  JoyDval = JoyX0;
  MemDown = false;
  MemMillis = 0;
  msgCh = "---";
  mTO = 0;
  PsliderVal = 0;
}//end_reset









//*** picks off data msgs as they arrive ***
public synchronized void serialEvent(Serial usbPort) {

  data = usbPort.readStringUntil(LF);   //***Port Data Available
  msgRx = trim(data);
  data = "";

  // A blank line returns without requesting a redraw.
  if (msgRx.length() < 1) {  //*** Avoids weird glitch on refresh btn
    return;  //*** usb glitch, restart loop ***
  }//end_if


  println(msgRx);


  // Lines shorter than 15 characters, and lines without "PID=", are only displayed.
  if (msgRx.length() >= 15) {
    String [] m=match(msgRx, "PID=");
    if (m!=null) {
      println("Decoding...");
      msgRx = msgRx.substring(1+msgRx.indexOf("="));
      int CP = msgRx.indexOf(",");  //*** CP = Comma Position ***
      if (CP < 1) {
        return;
      }

      String Pgain = msgRx.substring(0, CP);
      println(Pgain);

      PsliderVal = parseInt(10.0f * parseFloat(Pgain));
      // setPSlider moves the knob and syncs PsliderLast but queues nothing, so a value reported by
      // the robot is not echoed back to it.
      setPSlider();

      msgRx = trim(msgRx.substring(1 + CP));
      CP = msgRx.indexOf(",");
      if (CP < 1) {
        return;
      }

      String Igain = trim(msgRx.substring(0, CP));
      println(Igain);

      // A field holding "--.--" marks that term as off. Only the local ON flag is cleared and
      // nothing is sent.
      if (Igain.indexOf("--.--") < 0) {
        IsliderVal = round(100.0f * parseFloat(Igain));
        setISlider();
      } else {
        I_ON = false;
      }//end_if


      msgRx = trim(msgRx.substring(1 + CP));
      CP = msgRx.indexOf(",");
      // D may be the last field, so with no comma the rest of the line is taken.
      if (CP < 0) {  //*** D-gain is the last field ***
        CP = msgRx.length();
      }
      String Dgain = trim(msgRx.substring(0, CP));
      println(Dgain);

      if (Dgain.indexOf("--.--") < 0) {
        DsliderVal = parseInt(10.0f * parseFloat(Dgain));
        setDSlider();
      } else {
        D_ON = false;
      }//end_if

      // The Rx text shown is rebuilt from the three fields alone, dropping the "PID=" prefix and
      // anything after D.
      msgRx = Pgain + "," + Igain + "," + Dgain;
    }//end_if value based msg
  }//end_if string length

  drawFlag = 1;
}//end_receiving






//***********************************************
//*****  Sub-Routines  *****





public void drawCOMMsg() {


  if (comFlag < 1) {
    TR = 255;
  }//end_if



  drawTxtField(msgCOM, 212 - 10 * msgCOM.length(), 544);

  TR = 0;
}//end_COMMsg










public void drawDsliderVal() {
  String zV = str(DsliderVal / 10.0f);
  drawTxtField(zV, 1146 - 7*zV.length(), 454);
}//end_drawDslider









public void drawHelpMsg() {

  // Help text is blue, or red while no port is open.
  TB = 255;


  if (comFlag < 1) {
    TB = 0;
    TR = 255;
  }//end_if



  drawTxtField(Help$, 530 - 6*Help$.length(), 608);

  TB = 0;
  TR = 0;
}//end_HelpMsg





public void drawIsliderVal() {
  String zV = str(IsliderVal / 100.0f);
  drawTxtField(zV, 1146 - 6*zV.length(), 366);
}//end_drawIslider







public void drawLamps() {
  fill(0, 150, 255);
  stroke(0, 0, 0);
  strokeWeight(1);

  if (D_ON) ellipse(447, 128, 32, 32);
  if (I_ON) ellipse(317, 128, 32, 32);

  if (MemDown) {  //*** Draws Yellow LED during hold-down for storage ***
    fill(200, 200, 64);
    ellipse(578, 128, 32, 32);
  } else {
    fill(64, 255, 64);
    if (M_ON) ellipse(578, 128, 32, 32);
  }//end_if
}//end_draw_lamps









// *** Mouse pointer position view ***

public void drawMouseXY() {
  stroke(255, 0, 0, 128);
  strokeWeight(1);
  line(0, mY, 1279, mY);
  line(mX, 0, mX, 679);

  int zX; //*** Mini-window vars ***
  int zY;

  // The mini-window flips to the other side of the pointer past the screen midpoints so it stays
  // on screen: 96 is the 90 px width plus a 6 px gap, and 56 is the 50 px height plus 6.
  if (mX > 639) {
    zX = mX - 96;
  } else {
    zX = mX + 6;
  }//end_if

  if (mY > 339) {
    zY = mY - 56;
  } else {
    zY = mY + 6;
  }//end_if


  stroke(0, 0, 0);
  fill(255, 255, 255);
  rect(zX, zY, 90, 50);
  fill(0, 0, 0);
  text("X=" + mX, zX + 4, zY + 22);
  text("Y=" + mY, zX + 4, zY + 46);

  mXL = mX;
  mYL = mY;  //*** Used to indicate change-on-motion ***
}//end_mouseXY








public void drawPsliderVal() {
  String zV = str(PsliderVal / 10.0f);
  drawTxtField(zV, 1146 - 7*zV.length(), 284);
}//end_drawPslider






public void drawRxMsg() {
  drawTxtField(msgRx, 392, 544);
}//end_RxMsg







public void drawSliderD() {
  int zXw = 20;

  stroke(0, 0, 0);
  strokeWeight(2);
  fill(255, 255, 255);
  rect(JoyDval - zXw, 427, zXw + zXw, 60);
}












public void drawSliderI() {
  int zXw = 20;

  stroke(0, 0, 0);
  strokeWeight(2);
  fill(255, 255, 255);
  rect(JoyIval - zXw, 342, zXw + zXw, 60);
}//end_drawI






public void drawSliderP() {
  int zXw = 20;

  stroke(0, 0, 0);
  strokeWeight(2);
  fill(255, 255, 255);
  rect(JoyPval - zXw, 257, zXw + zXw, 60);
}//end_drawP





public void drawTxMsg() {
  drawTxtField(msgTx, 1022, 544);
}




int TB = 0;  //*** RGB text colors ***
int TG = 0;
int TR = 0;


public void drawTxtField(String zM, int zX, int zY) {
  stroke(242, 242, 242);
  fill(242, 242, 242);
  rect(zX, zY, 8 + textWidth(zM), 14);
  // Text colour comes from TR/TG/TB. Callers that change these set them back to 0 after drawing.
  fill(TR, TG, TB);
  text(zM, zX + 4, zY + 12);
}//end_text_field








//***********************************************
//*****  Hardware Usage Subroutines  *****








public void closeCOMPort() {
  if (comFlag > 0) {
    usbPort.clear();
    usbPort.stop();
    comFlag = 0;
    msgCOM = "----";
    drawFlag = 1;
    println("COM Port Closed");
  }//end_if
}//end_close






public void decDSlider() {
  if (DsliderVal > DsliderVLL) {  //*** Slider not at Value Lower Limit ***
    DsliderVal--;
    setDSlider();
    sendDgain();
    DsliderLast = DsliderVal;
  }//end_if

  DecDsliderDwn = true;
}//end_DecDslider





public void decISlider() {
  if (IsliderVal > IsliderVLL) {  //*** Slider not at Value Lower Limit ***
    IsliderVal--;
    setISlider();
    sendIgain();
    IsliderLast = IsliderVal;
  }//end_if
  DecIsliderDwn = true;
}//end_DecIslider





public void decPSlider() {
  if (PsliderVal > PsliderVLL) {  //*** Slider not at Value Lower Limit ***
    PsliderVal--;
    setPSlider();
    sendPgain();
    PsliderLast = PsliderVal;
  }//end_if
  DecPsliderDwn = true;
}//end_DecPslider




@Override
public void exit() {
  // This sends the same "!" as RESET and waits 20 ms before shutting down, giving the write time
  // to go out.
  usbPortWrite("!");
  delay(20);
  super.exit();
}//end_exit




public void getCOMPort() {
  if (comFlag > 0) {
    usbPort.clear();
    usbPort.stop();
    comFlag = 0;
    msgCOM = "----";
    delay(100);
  }//end_if


  comListLength = Serial.list().length;


  if (comListLength > 0) {
    // comPnt is advanced before use, so each left click opens the next listed port and wraps at
    // the end. With several ports the first attempt is index 1.
    comPnt++;
    if (comPnt >= comListLength) {
      comPnt = 0;
    }//end_if

    comName = Serial.list()[comPnt];  // Cycle to the next listed port

    println(comName);

    try {
      // bufferUntil(LF) makes serialEvent fire once per complete line. If opening fails, comFlag
      // stays 0 and writes are skipped.
      usbPort = new Serial(this, comName, 115200);
      usbPort.bufferUntil(LF);
      comFlag = 1;
      msgCOM = comName;
    }//end_try
    catch (Exception e) {
      comFlag = 0;
      msgCOM = "-Error-";
    }//end_catch
  } else {
    comFlag = 0;
    msgCOM = "-NA-";
  }//end_if


  drawFlag = 1;
}//end_comPort_open





public void incDSlider() {

  DsliderVal++;
  // The limit is raised here the same way as in incPSlider.
  if (DsliderVal > DsliderVUL) {  //*** Slider reached Value Upper Limit ***
    DsliderVUL = DsliderVal;
  }//end_if
  setDSlider();
  sendDgain();
  DsliderLast = DsliderVal;
  IncDsliderDwn = true;
}//end_IncDslider



public void incISlider() {
  IsliderVal++;
  if (IsliderVal > IsliderVUL) {  //*** Slider reached Value Upper Limit ***
    IsliderVUL = IsliderVal;
  }//end_if
  setISlider();
  sendIgain();
  IsliderLast = IsliderVal;
  IncIsliderDwn = true;
}//end_Increase_Islider





public void incPSlider() {
  PsliderVal++;
  // Incrementing past the upper limit raises the limit instead of clamping, so (+) has no top cap.
  // Later drags and knob positions then map over the larger range. Decrement stops at VLL.
  if (PsliderVal > PsliderVUL) {  //*** Slider reached Value Upper Limit ***
    PsliderVUL = PsliderVal;
  }//end_if
  setPSlider();
  sendPgain();
  PsliderLast = PsliderVal;
  IncPsliderDwn = true;
}//end_IncPslider









public void loadScrns() {
  imgPID   = loadImage("PID Controller.png");
  drawFlag = 1;
}//end_loading_screens








boolean MemDown;  //*** Used to detect hold-down of mouse button over M ***
int MemMillis;

boolean M_ON = false;





//*** Display what is in memory upon press ***
//*** Hold down to save current PID values to memory ***

public void MemButton() {
  // The first call comes from mousePressed and records the press time. The second comes from
  // mouseReleased: a hold over 1000 ms stores the three gains, while a shorter click recalls them,
  // but only once something has been stored (M_ON).
  if (MemDown) {
    MemDown = false;
    if (millis() - MemMillis > 1000) {  //*** Hold-down, save to memory ***
      Mem_D = DsliderVal;
      Mem_I = IsliderVal;
      Mem_P = PsliderVal;
      M_ON = true;
      println("PID --> Memory");
    } else if (M_ON) {  //*** Send memory values to PID gains ***
      // A recall queues all three gains, which then go out over the next frames through the
      // round-robin in draw.
      DsliderVal = Mem_D;
      setDSlider();
      sendDgain();
      IsliderVal = Mem_I;
      setISlider();
      sendIgain();
      PsliderVal = Mem_P;
      setPSlider();
      sendPgain();
      println("Memory --> PID");
    }//end_if
  } else {
    MemMillis = millis();  //*** Get initial millisec value ***
    MemDown = true; //*** Set mouse down flag ***
  }//end_if
  drawFlag = 1;
}//end_MemButton








public void readDSlider() {
  JoyDval = mX;
  JoyDval = max(JoyDval, JoyX0);
  JoyDval = min(JoyDval, JoyX1);
  DsliderVal = ((JoyDval - JoyX0) * DsliderVUL) / (JoyX1 - JoyX0);
  DsliderVal = max(DsliderVal, DsliderVLL);
  DsliderVal = min(DsliderVal, DsliderVUL);
  if (DsliderLast != DsliderVal) {
    sendDgain();
    DsliderLast = DsliderVal;
  }//end_if
}//end_ReadDSlider







public void readISlider() {
  JoyIval = mX;
  JoyIval = max(JoyIval, JoyX0);
  JoyIval = min(JoyIval, JoyX1);
  IsliderVal = ((JoyIval - JoyX0) * IsliderVUL) / (JoyX1 - JoyX0);
  IsliderVal = max(IsliderVal, IsliderVLL);
  IsliderVal = min(IsliderVal, IsliderVUL);
  if (IsliderLast != IsliderVal) {
    sendIgain();
    IsliderLast = IsliderVal;
  }//end_if
}//end_ReadISlider







public void readPSlider() {
  JoyPval = mX;
  JoyPval = max(JoyPval, JoyX0);
  JoyPval = min(JoyPval, JoyX1);
  // This maps knob x in JoyX0..JoyX1 (740 px) to 0..PsliderVUL with truncating integer division.
  // For example, mX=623 with VUL 1000 gives (371*1000)/740 = 501.
  PsliderVal = ((JoyPval - JoyX0) * PsliderVUL) / (JoyX1 - JoyX0);
  PsliderVal = max(PsliderVal, PsliderVLL);
  PsliderVal = min(PsliderVal, PsliderVUL);
  // Only a changed value queues a send, so moving within one step sends nothing.
  if (PsliderLast != PsliderVal) {
    sendPgain();
    PsliderLast = PsliderVal;
  }//end_if
}//end_ReadPSlider





public void sendDot() {
  msgTx = ".";
  usbPortWrite(msgTx);
  drawFlag = 1;
}//end_send_dot





public void sendRESET() {
  msgTx = "!";
  usbPortWrite(msgTx);
  resetFlags();
  drawFlag = 1;
}//end_send_RESET








public void sendDgain() {
  // The scaled integer is sent, not the shown decimal: D=30 (shown as 3.0) goes out as "DV30.".
  msgTx = "DV" + str(DsliderVal) + ".";
  msgDgain = msgTx;
  msgDnew  = true;
  drawFlag = 1;
}//end_send_Dgain







public void sendIgain() {
  msgTx = "IV" + str(IsliderVal) + ".";
  msgIgain = msgTx;
  msgInew  = true;
  drawFlag = 1;
}//end_send_Igain







public void sendPgain() {
  msgTx = "PV" + str(PsliderVal) + ".";
  msgPgain = msgTx;
  msgPnew  = true;
  drawFlag = 1;
}//end_send_Pgain






public void setDSlider() {
  DsliderVal = min(DsliderVal, DsliderVUL);
  DsliderVal = max(DsliderVal, DsliderVLL);
  // Unlike setPSlider, this leaves VLL out of the numerator. Both forms give the same knob
  // position while DsliderVLL is 0.
  JoyDval = JoyX0 +   (DsliderVal*(JoyX1-JoyX0)) /  (DsliderVUL-DsliderVLL);
  JoyDval = max(JoyX0, JoyDval);
  JoyDval = min(JoyX1, JoyDval);
  DsliderLast = DsliderVal;
  drawFlag = 1;
}//end_setDSlider








public void setISlider() {
  IsliderVal = min(IsliderVal, IsliderVUL);
  IsliderVal = max(IsliderVal, IsliderVLL);
  JoyIval = JoyX0 +   (IsliderVal*(JoyX1-JoyX0)) /  (IsliderVUL-IsliderVLL);
  JoyIval = max(JoyX0, JoyIval);
  JoyIval = min(JoyX1, JoyIval);
  IsliderLast = IsliderVal;
  drawFlag = 1;
}//end_setISlider







public void setPSlider() {
  PsliderVal = min(PsliderVal, PsliderVUL);
  PsliderVal = max(PsliderVal, PsliderVLL);
  // This is the inverse of readPSlider: value 500 of 1000 puts the knob at 252 + 500*740/1000 =
  // 622. The divisor cannot reach zero because VUL only grows from a start above VLL.
  JoyPval = JoyX0 +   ((PsliderVal-PsliderVLL) *  (JoyX1-JoyX0) ) /  (PsliderVUL-PsliderVLL);
  JoyPval = max(JoyX0, JoyPval);
  JoyPval = min(JoyX1, JoyPval);
  // Syncing PsliderLast here stops the next readPSlider from resending an unchanged value.
  PsliderLast = PsliderVal;
  drawFlag = 1;
}//end_setPSlider






public void toggleD() {
  if (D_ON) {
    D_ON = false;
    msgTx = "D0.";
  } else {
    D_ON = true;
    msgTx = "D1.";
  }//endif
  // Toggles write at once instead of going through the frame queue.
  usbPortWrite(msgTx);
  drawFlag = 1;
}//end_Toggle_D







public void toggleI() {
  if (I_ON) {
    I_ON = false;
    msgTx = "I0.";
  } else {
    I_ON = true;
    msgTx = "I1.";
  }//endif
  usbPortWrite(msgTx);
  drawFlag = 1;
}//end_Toggle_I





// *** ON/OFF Toggle of mouse position tracking cross-hairs ***

public void toggleMouseON() {
  if (mON) {
    mON = false;
  } else {
    mON = true;
    mXL = -1;
    mYL = -1;
  }//end_if
  drawFlag = 1;
}//end_ModeChange





public void usbPortWrite(String zmsg) {
  // comFlag guards usbPort. With no open port, messages are dropped silently, and queued gains are
  // still marked as sent.
  if (comFlag > 0) {
    usbPort.write(zmsg);
  }//end_if
}//end_write










String Help$ = "";

public void Help_Msg() {


  // While a button is held, the help text is left unchanged.
  if (mDown) {  //*** Bypass when mouse button down... ***
    return;
  }//end_if


  Help$ = "";


  if (mX >= 1192 && mX <= 1257 && mY >= 20 && mY <= 83) {
    Help$ = "This Windows app was written in Processing v3.5.4";
  }//end_if







  // *** P slider help ***


  if (mY >= 257 && mY <= 316) {
    if (mX >= 201 && mX <= 230) {
      Help$ = "[Click] To decrement slider value";
    } else if (mX >= 230 && mX <= 1016) {
      Help$ = "[Click] To move and change slider value";
    } else if (mX >= 1016 && mX <= 1044) {
      Help$ = "[Click] To increment slider value";
    } else if (mX >= 1076 && mX <= 1218) {
      Help$ = "PID P-gain slider value  -  [Click] to resend";
    }//end_if
  }//end_if




  // *** I slider help ***

  if (mY >= 342 && mY <= 401) {
    if (mX >= 201 && mX <= 230) {
      Help$ = "[Click] To decrement slider value";
    } else if (mX >= 230 && mX <= 1016) {
      Help$ = "[Click] To move and change slider value";
    } else if (mX >= 1016 && mX <= 1044) {
      Help$ = "[Click] To increment slider value";
    } else if (mX >= 1076 && mX <= 1218) {
      Help$ = "PID I-gain slider value  -  [Click] to resend";
    }//end_if
  }//end_if




  // *** D slider help ***


  if (mY >= 428 && mY <= 486) {
    if (mX >= 201 && mX <= 230) {
      Help$ = "[Click] To decrement slider value";
    } else if (mX >= 230 && mX <= 1016) {
      Help$ = "[Click] To move and change slider value";
    } else if (mX >= 1016 && mX <= 1044) {
      Help$ = "[Click] To increment slider value";
    } else if (mX >= 1076 && mX <= 1218) {
      Help$ = "PID D-gain slider value  -  [Click] to resend";
    }//end_if
  }//end_if









  if (mY >= 103 && mY <= 231) { //*** RESET, D_ON, I_ON, M buttons clicked ***
    if (mX >= 56 && mX <= 183) {
      Help$ = "[Click] to RESET values to defaults";
    }//end_if



    if (mX >= 346 && mX <= 473) { //*** D_ON button clicked ***
      Help$ = "[Click] to toggle PID D-gain ON/OFF";
    }//end_if



    if (mX >= 216 && mX <= 343) { //*** I_ON button clicked ***
      Help$ = "[Click] to toggle PID I-gain ON/OFF";
    }//end_if



    if (mX >= 476 && mX <= 603) { //*** Hold-down to store current PID values to memory.***
      Help$ = "[Hold-down] to store current PID gains,      [Click] to recall them";
    }//end_if
  }//end_if









  // *** Comm channel help ***


  if (mY >= 527 && mY <= 567) {
    if (mX >= 141 && mX <= 280) {
      Help$ = "[Click-Left] to refresh USB port,      [Click-Right] to disconnect";
    }//end_if


    if (mX >= 383 && mX <= 930) {
      Help$ = "Text response messages recevied via USB from your robot";
    }//end_if


    if (mX >= 1013 && mX <= 1218) {
      Help$ = "Text control messages sent via USB to your robot";
    }//end_if
  }//end_if 




  if (mX >= 57 && mX <= 1013 && mY >= 592 && mY <= 631) {
    Help$ = "Hello!";
  }//end_if






  if (mX >= 1066 && mX <= 1238 && mY >= 618 && mY <= 641) {
    Help$ = "PID Controller  Released: " + Released$;
  }//end_if



  // Every mouse move therefore requests a full redraw.
  drawFlag = 1;  //*** Always true on exit ***
}//end_Help_Msg _________________________________



public void settings() {
  size(1280, 680);
}



public static void main(String[] passedArgs) {
  String[] appletArgs = {"Proc_PID_Controller_BB"};
  if (passedArgs != null) {
    PApplet.main(concat(appletArgs, passedArgs));
  } else {
    PApplet.main(appletArgs);
  }
}
}
