package com.hd.desktop.asian.beauty.girls.acv;

public class AcvStar extends AcvBase {
}
