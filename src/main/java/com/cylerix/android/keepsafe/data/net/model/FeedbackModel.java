package com.cylerix.android.keepsafe.data.net.model;

import java.util.List;

/**
 * Feedback text with contact, chosen questions, uploaded image names and device facts.
 */
public class FeedbackModel {
    public String content;
    public String contact_info;
    public List<String> questions;
    public List<String> images;
    public String cpuModel;
    public String screen;
    public String dpi;
    public String ram;
}
