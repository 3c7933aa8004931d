package com.prilevik.pvrservice;

parcelable LensParameters;
