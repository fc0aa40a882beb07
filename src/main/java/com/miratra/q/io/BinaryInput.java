package com.miratra.q.io;

public class BinaryInput {}
