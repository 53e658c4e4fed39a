package com.hd.desktop.asian.beauty.girls.acv;

public class AcvHot extends AcvBase {
}
