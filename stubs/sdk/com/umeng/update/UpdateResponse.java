// Stand-in for Umeng's update check answer (com.umeng.update.UpdateResponse); the stand-in never has an update to describe.
package com.umeng.update;

public class UpdateResponse {
}
