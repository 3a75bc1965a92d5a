package it.keyline.cloningtool.lib;

parcelable USBConnectedDevice;
