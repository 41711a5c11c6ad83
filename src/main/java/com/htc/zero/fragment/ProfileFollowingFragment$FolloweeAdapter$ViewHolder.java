package com.htc.zero.fragment;
