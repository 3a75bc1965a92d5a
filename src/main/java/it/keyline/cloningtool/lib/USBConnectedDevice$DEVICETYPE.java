package it.keyline.cloningtool.lib;
