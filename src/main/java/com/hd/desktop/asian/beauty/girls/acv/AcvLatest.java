package com.hd.desktop.asian.beauty.girls.acv;

public class AcvLatest extends AcvBase {
}
