#!/usr/bin/env python3
# Stand-in for the robot: not the robot's firmware, only its side of the USB serial link.
# It serves a pseudo-terminal linked at /dev/ttyUSB0 (or the path given), keeps the P, I and D
# gains and the I and D switches, and answers each command with a report line.
# Usage (root, for the link under /dev): python3 stubs/robot.py [PATH]
import os, pty, signal, sys, tty

path = sys.argv[1] if len(sys.argv) > 1 else "/dev/ttyUSB0"
gains = {"P": 0, "I": 0, "D": 0}
terms = {"I": True, "D": True}


def report():
    i = "%.2f" % (gains["I"] / 100.0) if terms["I"] else "--.--"
    d = "%.1f" % (gains["D"] / 10.0) if terms["D"] else "--.--"
    return "PID=%.1f, %s, %s\n" % (gains["P"] / 10.0, i, d)


def command(cmd):
    if cmd == "!":
        gains.update(P=0, I=0, D=0)
        terms.update(I=True, D=True)
    elif cmd[:2] in ("PV", "IV", "DV") and cmd[2:-1].isdigit():
        gains[cmd[0]] = int(cmd[2:-1])
    elif cmd in ("I0.", "I1.", "D0.", "D1."):
        terms[cmd[0]] = cmd[1] == "1"
    elif cmd != ".":
        return None
    return report()


signal.signal(signal.SIGTERM, signal.default_int_handler)
master, slave = pty.openpty()
tty.setraw(slave)
name = os.ttyname(slave)
if os.path.islink(path):
    os.remove(path)
os.symlink(name, path)
print("Robot stand-in on " + path + " (" + name + ")", flush=True)
try:
    pending = ""
    while True:
        for ch in os.read(master, 256).decode("ascii", "replace"):
            pending += ch
            if ch in "!.":
                cmd, pending = "!" if ch == "!" else pending.strip(), ""
                answer = command(cmd)
                print("<- " + cmd, flush=True)
                if answer:
                    os.write(master, answer.encode("ascii"))
                    print("-> " + answer.strip(), flush=True)
except KeyboardInterrupt:
    pass
finally:
    os.remove(path)
