package com.miratra.q.io;

// P21SKELETON
public class PathVariablesBuilder {
}
