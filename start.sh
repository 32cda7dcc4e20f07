#!/usr/bin/env bash
# Starts the game in MicroEmulator 2.0.4 at 320x240 in a window, with the stand-in purchase channel
# server on 127.0.0.1:8089 beside it; the MIDlet's settings (src/main/jad/game.jad) point there.
set -eu
cd "$(dirname "$0")"
mvn -q -B compile
M=~/.m2/repository
CP=target/classes:$M/org/microemu/microemu-javase-swing/2.0.4/microemu-javase-swing-2.0.4.jar:$M/org/microemu/microemu-javase/2.0.4/microemu-javase-2.0.4.jar:$M/org/microemu/microemu-midp/2.0.4/microemu-midp-2.0.4.jar:$M/org/microemu/microemu-cldc/2.0.4/microemu-cldc-2.0.4.jar:$M/asm/asm/3.1/asm-3.1.jar
java -cp target/classes channelserver.ChannelServer 8089 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
java -cp "$CP" org.microemu.app.Main --appclassloader system --resizableDevice 320 240 unnamed.CMIDlet --propertiesjad src/main/jad/game.jad
