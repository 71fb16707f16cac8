// class for storing RGB intensity value and count
class RGBIntensity {
	
	/**
	 * Holds an intensity value and how many times it occurs.
	 */
	public int value = 0;
	public int count = 0;
	
	public RGBIntensity(int value, int count) {
		this.value = value;
		this.count = count;
	}
}
